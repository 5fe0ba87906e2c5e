/*
 * Asks the server for the user's own state of a batch of resources. All keys are packed into one
 * comma-separated parameter, and the answer is parsed as ResourcePersonalData. loadPersonalData
 * sends the same request but drops the returned flag.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.ResourcePersonalData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own state of resources (marks of movies), asked by resource key.
 */
public class PersonalizedManager {

    private final ApiClient apiClient;

    PersonalizedManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** A ResourcePersonalData for the keys. */
    public boolean requestPersonalData(int requestId, ResultCallback callback, List<String> keys) {
        StringBuilder joined = new StringBuilder();
        // A comma is added only once something is already in the builder, so keys go in order with
        // commas between them. For example, [m1, m2, m3] becomes m1,m2,m3, and a single key goes
        // alone.
        for (String key : keys) {
            joined.append(joined.length() > 0 ? "," : "").append(key);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("keys", joined.toString());
        return apiClient.post(requestId, callback, "personal-data", params, ResourcePersonalData.class, null);
    }

    public void loadPersonalData(int requestId, ResultCallback callback, List<String> keys) {
        requestPersonalData(requestId, callback, keys);
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
