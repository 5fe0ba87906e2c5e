/*
 * Turns a visit record (type, origin, resource id, page views, duration) into a post that nothing
 * waits for, with no callback and no hook. The record, recordAction and log entry points all reach
 * report, while searched keywords go to a separate endpoint.
 */
package com.ixvalix.movie.data.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the visit reports (which page, from where, which resource); nothing waits for them.
 */
public class ReportManager implements ActionRecorder {

    private final ApiClient apiClient;

    ReportManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void report(int logType, int from, String resId, int pv, int duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("logType", logType);
        params.put("from", from);
        params.put("resId", resId);
        params.put("pv", pv);
        params.put("duration", duration);
        // logType doubles as the request id, and the callback is null, so no caller is told the
        // outcome.
        apiClient.post(logType, null, "report", params, null, null);
    }

    public void record(int logType, int from, String resId, int pv, int duration) {
        report(logType, from, resId, pv, duration);
    }

    public void recordAction(int logType, int from, String resId, int pv, int duration) {
        report(logType, from, resId, pv, duration);
    }

    /** Reports a keyword the user searched for; the server ranks its hot keywords by them. */
    /** A report that a web page asks for, with the time it happened. */
    public void log(int logType, int from, String resId, int pv, int duration, long time) {
        report(logType, from, resId, pv, duration);
    }

    public void reportSearchKey(String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        // Sends the keyword with request id 0 and no callback, so nothing waits for the reply.
        apiClient.post(0, null, "search/report", params, null, null);
    }
}
