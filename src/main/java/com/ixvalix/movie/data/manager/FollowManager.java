/*
 * Sends follow-related requests through the shared ApiClient, and some of them attach an OnData
 * hook that acts on the parsed result. The newCount field holds the unseen-post count behind the
 * follow tab's dot. loadNewCount sets it from the server, loading the followed posts resets it to
 * 0, and each of those changes is followed by userDataManager.notifyFollowTip(). Follow and
 * push-switch changes are broadcast through the DataManager singleton, using the user id captured
 * when the request was made together with the state the server returned.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.FollowPostInfo;
import com.ixvalix.movie.data.bean.UserInfoGroup;
import com.ixvalix.movie.data.bean.UserPersonalData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The follows of the user: the posts of the people followed, and the count of those not seen yet
 * (the follow tab's dot).
 */
public class FollowManager {

    private final ApiClient apiClient;
    private final UserDataManager userDataManager;
    /**
     * The count is 0 until loadNewCount answers or setNewCount is called.
     */
    private int newCount;

    FollowManager(ApiClient apiClient, UserDataManager userDataManager) {
        this.apiClient = apiClient;
        this.userDataManager = userDataManager;
    }

    public int getNewCount() {
        return newCount;
    }

    /**
     * Unlike the OnData hooks, this setter does not call notifyFollowTip, so the tip is not
     * refreshed.
     */
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public void loadNewCount(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "follow/new-count", null, Integer.class, new ApiClient.OnData<Integer>() {
            @Override
            public void onData(Integer count) {
                // A null count from the server becomes 0, which avoids unboxing a null Integer.
                newCount = count != null ? count : 0;
                // The notify runs after the field is updated, so listeners that read getNewCount
                // see the new value.
                userDataManager.notifyFollowTip();
            }
        });
    }

    /** Answers the posts of the people followed, newest first (a List of FollowPostInfo); they count as seen. */
    public void loadFollowPosts(int requestId, ResultCallback callback) {
        // The anonymous TypeToken subclass keeps the full List<FollowPostInfo> type for parsing,
        // which a plain List.class could not carry.
        apiClient.post(requestId, callback, "follow/posts", null, new TypeToken<List<FollowPostInfo>>() { }.getType(),
                new ApiClient.OnData<List<FollowPostInfo>>() {
                    @Override
                    public void onData(List<FollowPostInfo> data) {
                        // Any answer clears the count, even an empty list, because every post just
                        // fetched counts as seen.
                        newCount = 0;
                        userDataManager.notifyFollowTip();
                    }
                });
    }

    /** Answers the posts of one user, newest first (a List of FollowPostInfo). */
    public void loadUserPosts(int requestId, ResultCallback callback, int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        apiClient.post(requestId, callback, "users/posts", params, new TypeToken<List<FollowPostInfo>>() { }.getType(), null);
    }

    /** Follows the user; answers the new UserPersonalData and tells the UserDataListeners. */
    public boolean follow(Context context, int requestId, ResultCallback callback, int userId) {
        // The context is not used, and follow and unfollow differ only in the flag passed to
        // setFollow.
        return setFollow(requestId, callback, userId, true);
    }

    public boolean unfollow(Context context, int requestId, ResultCallback callback, int userId) {
        return setFollow(requestId, callback, userId, false);
    }

    private boolean setFollow(int requestId, ResultCallback callback, final int userId, boolean follow) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // Both actions use one endpoint, told apart by the boolean follow parameter.
        params.put("follow", follow);
        return apiClient.post(requestId, callback, "users/follow", params, UserPersonalData.class,
                new ApiClient.OnData<UserPersonalData>() {
                    @Override
                    public void onData(UserPersonalData data) {
                        // The broadcast state is the one the server reports, not the requested
                        // flag, so listeners match the server.
                        DataManager.getInstance().notifyFollowChanged(userId, data.getFollowState());
                    }
                });
    }

    /** Turns the push of a followed user's new posts on or off. */
    public void setPushSwitch(int requestId, ResultCallback callback, final int userId, boolean on) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("on", on);
        apiClient.post(requestId, callback, "users/follow-push", params, UserPersonalData.class,
                new ApiClient.OnData<UserPersonalData>() {
                    @Override
                    public void onData(UserPersonalData data) {
                        // As with follow, listeners get the switch state the server returned,
                        // keyed by the captured userId.
                        DataManager.getInstance().notifyPushSwitchChanged(userId, data.getFollowPushSwitch());
                    }
                });
    }

    /** Users to follow (a UserInfoGroup); type 1 puts authenticated users first. */
    public boolean requestRecommendUsers(int requestId, ResultCallback callback, int count, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("type", type);
        // The type value is passed through unchanged, and the server decides what each type means.
        return apiClient.post(requestId, callback, "users/recommend", params, UserInfoGroup.class, null);
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
