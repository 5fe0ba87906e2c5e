/*
 * Reports a finished task and its resource id to the server; reportShare sends the same request
 * under another name.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.common.utils.net.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's task points: reports a task done (a share, for one) to the server.
 */
public class TaskManager {

    private final ApiClient apiClient;

    TaskManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void reportTask(int requestId, ResultCallback callback, String task, int resId, Context context) {
        Map<String, Object> params = new HashMap<>();
        // Only the task and resId go to the server. No answer type and no hook are given, so
        // nothing here reacts to the reply.
        params.put("task", task);
        params.put("resId", resId);
        apiClient.post(requestId, callback, "tasks/report", params, null, null);
    }

    public void reportShare(int requestId, ResultCallback callback, String task, int resId, Context context) {
        reportTask(requestId, callback, task, resId, context);
    }
}
