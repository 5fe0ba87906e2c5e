/*
 * Posts the user's collect or uncollect of a movie set. The request's hook passes the set id and
 * the wanted state to DataManager so that its listeners can update. removeCallback forwards to the
 * ApiClient.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Movie sets: the user collects a set or takes it back; the MovieSetListeners hear of it.
 */
public class MovieSetManager {

    private final ApiClient apiClient;
    private final DataManager dataManager;

    MovieSetManager(ApiClient apiClient, DataManager dataManager) {
        this.apiClient = apiClient;
        this.dataManager = dataManager;
    }

    public boolean collectMovieSet(int requestId, ResultCallback callback, final int movieSetId, final boolean collect) {
        Map<String, Object> params = new HashMap<>();
        params.put("setId", movieSetId);
        params.put("collect", collect);
        // No answer type is named. The hook ignores the data and announces the values the caller
        // sent, not values read from the answer.
        return apiClient.post(requestId, callback, "moviesets/collect", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                dataManager.notifyMovieSetCollectChanged(movieSetId, collect);
            }
        });
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
