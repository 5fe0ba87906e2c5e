/*
 * Wraps the related-articles endpoint over the shared ApiClient and keeps no local state.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.MovieArticleListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Articles: those related to an article.
 */
public class ArticleManager {

    private final ApiClient apiClient;

    ArticleManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** A page of the articles related to the article: a MovieArticleListInfo. */
    public boolean loadRelatedArticles(int requestId, ResultCallback callback, int start, int count, int articleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        // Paging goes by start and count. The reply is not cached, so each page is a new request.
        params.put("start", start);
        params.put("count", count);
        return apiClient.post(requestId, callback, "articles/related", params, MovieArticleListInfo.class, null);
    }

    public void removeCallback(Object callback) {
        // Drops every pending request of this callback, so its replies never reach it.
        apiClient.removeCallback(callback);
    }
}
