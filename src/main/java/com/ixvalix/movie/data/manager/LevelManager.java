/*
 * Asks the server for the user's level detail through the ApiClient that the package-private
 * constructor hands in, and names UserLevelDetailBean as the type the answer is parsed into.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.UserLevelDetailBean;

/**
 * The user's level: the detail shown when the user levels up.
 */
public class LevelManager {

    private final ApiClient apiClient;

    LevelManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void requestLevelDetail(ResultCallback callback) {
        apiClient.post(0, callback, "users/me/level", null, UserLevelDetailBean.class, null);
    }
}
