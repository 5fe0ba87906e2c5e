/*
 * Posts circle-related queries through the shared ApiClient, each a parameter map plus the bean
 * class that the reply is parsed into, with the result going only to the caller's ResultCallback.
 * None of the methods attach an OnData hook or keep state. Paged calls take start and count, so
 * the next page starts at start + count.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.GroupDetailInfo;
import com.ixvalix.movie.data.bean.GroupInfoGroup;
import com.ixvalix.movie.data.bean.GroupTopicInfoGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Circles (groups): a circle's page header and its topic lists.
 */
public class GroupManager {

    private final ApiClient apiClient;

    GroupManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** Answers the circle with its hot users and pinned topics. */
    public boolean loadGroupDetail(int requestId, ResultCallback callback, int groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        return apiClient.post(requestId, callback, "groups/detail", params, GroupDetailInfo.class, null);
    }

    /** Answers a page of the circle's topics; tab 3 all of them, 1 the featured ones. */
    public boolean loadGroupTopics(int requestId, ResultCallback callback, int groupId, int tab, int start, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // The tab value is sent unchanged, so the server decides which topics each tab holds.
        params.put("tab", tab);
        params.put("start", start);
        params.put("count", count);
        return apiClient.post(requestId, callback, "groups/topics", params, GroupTopicInfoGroup.class, null);
    }

    /** The circles related to a movie: a GroupInfoGroup. */
    public boolean requestRelatedGroups(int requestId, ResultCallback callback, int count, int start, int movieId) {
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("start", start);
        params.put("count", count);
        // The arguments arrive in the order count then start, the reverse of loadGroupTopics, but
        // the map keys keep them straight.
        return apiClient.post(requestId, callback, "movies/groups", params, GroupInfoGroup.class, null);
    }

    /** Answers every circle (a GroupInfoGroup). */
    public boolean loadAllGroups(int requestId, ResultCallback callback) {
        // No parameters are sent, since the request covers every circle.
        return apiClient.post(requestId, callback, "groups/list", null, GroupInfoGroup.class, null);
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
