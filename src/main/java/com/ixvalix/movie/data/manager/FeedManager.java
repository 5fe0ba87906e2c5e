/*
 * Fetches pages of the home feed by posting start and count paging values to "recommend/feed"
 * through the shared ApiClient. The reply is parsed as RecommendFeedInfo and handed to the
 * caller's ResultCallback, and the class keeps no state of its own.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.main.RecommendFeedInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The home feed: its pages from the server.
 */
public class FeedManager {

    private final ApiClient apiClient;

    FeedManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Answers a RecommendFeedInfo with the rows from start on, at most count of them. */
    public boolean loadRecommendFeed(int requestId, ResultCallback callback, int start, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("count", count);
        // The null hook means the parsed result goes to the caller untouched, and the boolean from
        // post is passed straight back.
        return apiClient.post(requestId, callback, "recommend/feed", params, RecommendFeedInfo.class, null);
    }

    /**
     * This only forwards to the ApiClient, which holds the callbacks.
     */
    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
