/*
 * Reads grades: refresh reloads the whole user profile through the UserManager, and loadGradeList
 * fetches the grade table through the ApiClient.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.GradeListBean;

/**
 * The user grades.
 */
public class GradeManager {

    private final ApiClient apiClient;

    GradeManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Reloads the user's profile, which holds the grade. */
    public void refresh(ResultCallback callback) {
        // This goes through the DataManager singleton rather than this instance's apiClient, so it
        // takes no requestId.
        DataManager.getInstance().getUserManager().refreshUserInfo(callback);
    }

    public void loadGradeList(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "grades", null, GradeListBean.class, null);
    }
}
