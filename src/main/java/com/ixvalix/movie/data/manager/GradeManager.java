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

    public void loadGradeList(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "grades", null, GradeListBean.class, null);
    }
}
