/*
 * Sends the user's praise of one movie sheet, or its withdrawal, to the server through the
 * ApiClient given at construction.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Movie sheets (lists of movies): their praise.
 */
public class MovieSheetManager {

    private final ApiClient apiClient;

    MovieSheetManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Praises the sheet, or takes the praise back; error 225 when it already is so. */
    public void praise(int requestId, ResultCallback callback, int sheetId, boolean praise) {
        // Only the id and the wanted state are sent. No answer type and no hook follow, so nothing
        // here reacts to the reply.
        Map<String, Object> params = new HashMap<>();
        params.put("id", sheetId);
        params.put("praise", praise);
        apiClient.post(requestId, callback, "moviesheets/praise", params, null, null);
    }
}
