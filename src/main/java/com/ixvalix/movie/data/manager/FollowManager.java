package com.ixvalix.movie.data.manager;

import com.google.gson.reflect.TypeToken;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.FollowPostInfo;

import java.util.List;

/**
 * The follows of the user: the posts of the people followed, and the count of those not seen yet
 * (the follow tab's dot).
 */
public class FollowManager {

    private final ApiClient apiClient;
    private final UserDataManager userDataManager;
    private int newCount;

    FollowManager(ApiClient apiClient, UserDataManager userDataManager) {
        this.apiClient = apiClient;
        this.userDataManager = userDataManager;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public void loadNewCount(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "follow/new-count", null, Integer.class, new ApiClient.OnData<Integer>() {
            @Override
            public void onData(Integer count) {
                newCount = count != null ? count : 0;
                userDataManager.notifyFollowTip();
            }
        });
    }

    /** Answers the posts of the people followed, newest first (a List of FollowPostInfo); they count as seen. */
    public void loadFollowPosts(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "follow/posts", null, new TypeToken<List<FollowPostInfo>>() { }.getType(),
                new ApiClient.OnData<List<FollowPostInfo>>() {
                    @Override
                    public void onData(List<FollowPostInfo> data) {
                        newCount = 0;
                        userDataManager.notifyFollowTip();
                    }
                });
    }
}
