/*
 * Keeps the user activity from the last load of the "activity" endpoint, or null when there is
 * none. When that load delivers data, it also tells the UserDataManager listeners through
 * notifyUserGift.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.UserActivityInfoEx;

/**
 * The running user activity (the gift entry), null while there is none.
 */
public class UserActivityManager {

    private final ApiClient apiClient;
    private final UserDataManager userDataManager;
    private UserActivityInfoEx userActivity;

    UserActivityManager(ApiClient apiClient, UserDataManager userDataManager) {
        this.apiClient = apiClient;
        this.userDataManager = userDataManager;
    }

    public UserActivityInfoEx getUserActivity() {
        return userActivity;
    }

    public void loadUserActivity(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "activity", null, UserActivityInfoEx.class,
                new ApiClient.OnData<UserActivityInfoEx>() {
                    @Override
                    public void onData(UserActivityInfoEx data) {
                        // A response with no activity info counts as no activity, so
                        // getUserActivity returns null instead of an empty bean. Listeners are
                        // told either way, so a gift entry can also disappear.
                        userActivity = data != null && data.getActivityInfo() != null ? data : null;
                        userDataManager.notifyUserGift();
                    }
                });
    }
}
