/*
 * Sends the user's praise of one light info item, or its withdrawal, as a post to the server
 * through the ApiClient given at construction.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.common.utils.net.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Light info (short news items): their praise.
 */
public class LightInfoManager {

    private final ApiClient apiClient;

    LightInfoManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Praises the item, or takes the praise back; error 225 when it already is so. */
    public void praise(Context context, int requestId, ResultCallback callback, int lightInfoId, boolean praise) {
        // Only the item id and the wanted state go to the server. No answer type and no hook are
        // passed, so nothing in this class changes after the reply.
        Map<String, Object> params = new HashMap<>();
        params.put("id", lightInfoId);
        params.put("praise", praise);
        apiClient.post(requestId, callback, "lights/praise", params, null, null);
    }
}
