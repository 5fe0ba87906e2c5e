/*
 * Each method builds a form map and posts it through the shared ApiClient; rating calls and
 * article calls share small builders for their common params. Calls that change what screens show
 * pass an OnData hook, which ApiClient runs on the main thread before the callback and which tells
 * DataManager's listeners. The other calls answer only to their callback. A hook runs only on code
 * 0, and it still runs when the caller's callback was removed.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.MovieArticleInfoEx;
import com.ixvalix.movie.data.bean.ReadExtensionInfoGroup;
import com.ixvalix.movie.data.bean.UserInfoGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Comments: the comments and users of one rating of a movie, and praise of a comment.
 */
public class CommentManager {

    private final ApiClient apiClient;
    /**
     * Used only to notify listeners from the OnData hooks.
     */
    private final DataManager dataManager;

    CommentManager(ApiClient apiClient, DataManager dataManager) {
        this.apiClient = apiClient;
        this.dataManager = dataManager;
    }

    /** A page of the comments given with this rating (points, 0-100) of the movie: a CommentInfoGroup. */
    public boolean loadRatingComments(int requestId, ResultCallback callback, int movieId, int points, int start, int count) {
        // points is sent as it is; no range check happens here.
        return apiClient.post(requestId, callback, "movies/rating-comments", ratingParams(movieId, points, start, count),
                CommentInfoGroup.class, null);
    }

    /** The users who gave this rating (points, 0-100) to the movie: a UserInfoGroup with the total. */
    public boolean loadSameRatingUsers(int requestId, ResultCallback callback, int movieId, int points, int start, int count) {
        return apiClient.post(requestId, callback, "movies/rating-users", ratingParams(movieId, points, start, count),
                UserInfoGroup.class, null);
    }

    /**
     * Shared by the two rating calls, which send the same four params to different endpoints;
     * start and count page the results.
     */
    private static Map<String, Object> ratingParams(int movieId, int points, int start, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("points", points);
        params.put("start", start);
        params.put("count", count);
        return params;
    }

    /** Praises the comment, or takes the praise back; the DataListeners hear of it once done. */
    public boolean praiseComment(Context context, int requestId, ResultCallback callback, int authorId,
                                 final long commentId, final boolean praise) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("authorId", authorId);
        params.put("praise", praise);
        // With no data type the hook receives null data. It ignores that and reports the praise
        // state that was requested, so listeners learn of it only after the server answered with
        // code 0.
        return apiClient.post(requestId, callback, "comments/praise", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                // notifyPraiseChanged reaches DataListeners, then CommentListeners, then
                // OnPraiseChangeListeners.
                dataManager.notifyPraiseChanged(commentId, praise);
            }
        });
    }

    /** An article (articleType 0 a review, 1 a movie list): a MovieArticleInfoEx; error 18 when it is gone. */
    public boolean loadArticleInfo(int requestId, ResultCallback callback, int articleType, int articleId) {
        // An article that is gone comes back as a failure, with its BaseInfo as the LoadResult's
        // data.
        return apiClient.post(requestId, callback, "articles/detail", articleParams(articleType, articleId),
                MovieArticleInfoEx.class, null);
    }

    /** A page of an article's comments, sort 2 newest or 3 hot: a CommentInfoGroup. */
    public void loadComments(int requestId, ResultCallback callback, int articleType, int articleId, int start,
                             int count, int sort) {
        // articleParams returns a fresh map on each call, so adding the paging keys here touches
        // no other request.
        Map<String, Object> params = articleParams(articleType, articleId);
        params.put("start", start);
        params.put("count", count);
        params.put("sort", sort);
        apiClient.post(requestId, callback, "articles/comments", params, CommentInfoGroup.class, null);
    }

    /** The further reading of an article: a ReadExtensionInfoGroup. */
    public boolean loadReadExtensions(int requestId, ResultCallback callback, int articleId, int categoryId, int count) {
        // categoryId goes into the type slot, so the form sends it as type beside articleId.
        Map<String, Object> params = articleParams(categoryId, articleId);
        params.put("count", count);
        return apiClient.post(requestId, callback, "articles/read-more", params, ReadExtensionInfoGroup.class, null);
    }

    /** Comments on the article: the new CommentInfo. */
    public boolean addComment(Context context, int requestId, ResultCallback callback, int articleType, int articleId,
                              String text) {
        Map<String, Object> params = articleParams(articleType, articleId);
        params.put("text", text);
        // No hook here: a new top-level comment reaches only the callback and tells no listener.
        return apiClient.post(requestId, callback, "articles/comments/add", params, CommentInfo.class, null);
    }

    /** Replies to a comment of an article: the new CommentInfo; the comment listeners hear the id replied to. */
    public boolean addComment(Context context, int requestId, ResultCallback callback, final int articleType,
                              final long commentId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("text", text);
        // A reply is addressed by commentId alone; articleType serves only the notification.
        return apiClient.post(requestId, callback, "articles/comments/reply", params, CommentInfo.class,
                new ApiClient.OnData<CommentInfo>() {
                    @Override
                    public void onData(CommentInfo reply) {
                        // categoryId is articleType plus one. articleType 0, a review, becomes
                        // categoryId 1 with resId 0; articleType 1, a movie list, becomes
                        // categoryId 2 with resId 1.
                        dataManager.notifySubCommentAdded(articleType + 1, articleType, commentId, reply);
                    }
                });
    }

    /** Praises a comment of an article, or takes the praise back. */
    public boolean praiseComment(Context context, int requestId, ResultCallback callback, int articleType, int authorId,
                                 final long commentId, final boolean praise) {
        // Unlike the movie overload, only commentId and praise are sent.
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("praise", praise);
        return apiClient.post(requestId, callback, "articles/comments/praise", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                dataManager.notifyPraiseChanged(commentId, praise);
            }
        });
    }

    /** Deletes the user's own comment (or reply) of an article. */
    public void deleteComment(int requestId, ResultCallback callback, final int articleType, final long commentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        // The hook fires only on code 0, so a failed delete leaves listeners untouched. As with
        // replies, categoryId is articleType plus one.
        apiClient.post(requestId, callback, "articles/comments/delete", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                dataManager.notifyCommentDeleted(articleType + 1, articleType, commentId);
            }
        });
    }

    /** Praises the article, or takes the praise back; error 225 when it already is so. */
    public boolean praiseArticle(int requestId, ResultCallback callback, int articleType, int articleId, boolean praise) {
        Map<String, Object> params = articleParams(articleType, articleId);
        params.put("praise", praise);
        // No hook: listeners hear nothing of an article's praise, and the result reaches only the
        // callback.
        return apiClient.post(requestId, callback, "articles/praise", params, null, null);
    }

    /** Collects the article, or takes it back. */
    public boolean collectArticle(int requestId, ResultCallback callback, int articleType, int articleId, boolean collect) {
        Map<String, Object> params = articleParams(articleType, articleId);
        params.put("collect", collect);
        // Like praiseArticle, this leaves local state and listeners alone.
        return apiClient.post(requestId, callback, "articles/collect", params, null, null);
    }

    /**
     * Both values go out as decimal text, named type and articleId.
     */
    private static Map<String, Object> articleParams(int articleType, int articleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", articleType);
        params.put("articleId", articleId);
        return params;
    }

    public void removeCallback(Object callback) {
        // Drops every pending request of this callback. The OnData hooks of those requests still
        // run when their replies arrive.
        apiClient.removeCallback(callback);
    }
}
