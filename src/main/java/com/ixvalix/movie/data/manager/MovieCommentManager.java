/*
 * Builds the requests for a movie's detail page and for the user's comments and marks, posting
 * each through the ApiClient given at construction, which also goes to the CommentManager
 * superclass. Read requests only name an answer type. Write requests add a hook that takes the
 * server's answer and calls the matching DataManager notify method with the ids involved, so open
 * screens can update. Each public request returns what ApiClient.post returns, except
 * deleteComment and changeMark, which drop it.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.JudgeCommentInfo;
import com.ixvalix.movie.data.bean.MovieDynamicData;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieInfoGroup;
import com.ixvalix.movie.data.bean.MovieSetCollectionInfoGroup;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeData;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A movie's detail and its comments: the movie, its comment pages, recommendations, sets and recent
 * marks; the user's comments, replies, "want to see" and seen marks. The listeners on DataManager
 * hear of each change once the server has it.
 */
public class MovieCommentManager extends CommentManager {

    private final ApiClient apiClient;
    /**
     * The write hooks below report every confirmed change through this DataManager.
     */
    private final DataManager dataManager;

    MovieCommentManager(ApiClient apiClient, DataManager dataManager) {
        super(apiClient, dataManager);
        this.apiClient = apiClient;
        this.dataManager = dataManager;
    }

    /**
     * Builds the paging map shared by the movie requests: movieId, start and count. Single-item
     * requests pass 0 for both, so requestMovieInfo sends the movie id with start 0 and count 0.
     */
    private static Map<String, Object> page(int movieId, int start, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("start", start);
        params.put("count", count);
        return params;
    }

    /** The movie: a MovieInfo; error 18 when the server has no such movie. */
    public boolean requestMovieInfo(int requestId, ResultCallback callback, int movieId) {
        return apiClient.post(requestId, callback, "movies/detail", page(movieId, 0, 0), MovieInfo.class, null);
    }

    /**
     * Uses the same endpoint as the sorted overload but sends no sort key.
     */
    public boolean requestComments(int requestId, ResultCallback callback, int movieId, int start, int count) {
        return apiClient.post(requestId, callback, "movies/comments", page(movieId, start, count),
                CommentInfoGroup.class, null);
    }

    /** A page of the comments, sort 2 newest first or 3 most praised first. */
    public boolean requestComments(int requestId, ResultCallback callback, int movieId, int start, int count, int sort) {
        // Starts from the paging map and adds sort. For example, movie 7, start 20, count 10 and
        // sort 3 asks for the third page of ten, ordered by praise.
        Map<String, Object> params = page(movieId, start, count);
        params.put("sort", sort);
        return apiClient.post(requestId, callback, "movies/comments", params, CommentInfoGroup.class, null);
    }

    public boolean requestRecommendMovies(int requestId, ResultCallback callback, int movieId, int start, int count) {
        return apiClient.post(requestId, callback, "movies/recommend", page(movieId, start, count),
                MovieInfoGroup.class, null);
    }

    public boolean requestMovieSets(int requestId, ResultCallback callback, int movieId, int start, int count) {
        return apiClient.post(requestId, callback, "movies/sets", page(movieId, start, count),
                MovieSetCollectionInfoGroup.class, null);
    }

    public boolean requestMarkDynamics(int requestId, ResultCallback callback, int movieId, int start, int count) {
        return apiClient.post(requestId, callback, "movies/mark-dynamics", page(movieId, start, count),
                MovieDynamicData.class, null);
    }

    /** The user's own rating and comment of the movie, with the user's seen counts. */
    public boolean requestAlreadySee(int requestId, ResultCallback callback, int movieId) {
        return apiClient.post(requestId, callback, "movies/my-seen", page(movieId, 0, 0),
                MovieUserAlreadySeeInfo.class, null);
    }

    public boolean addMovieComment(Context context, int requestId, ResultCallback callback, int movieId, String text) {
        return postComment(requestId, callback, movieId, text, false);
    }

    /** A comment that also marks the movie seen. */
    public boolean addSyncedMovieComment(Context context, int requestId, ResultCallback callback, int movieId, String text) {
        return postComment(requestId, callback, movieId, text, true);
    }

    /**
     * Both the plain and the synced comment end here. The sync flag goes to the server and, inside
     * the hook, decides whether a watch-state change is also announced.
     */
    private boolean postComment(int requestId, ResultCallback callback, final int movieId, String text,
                                final boolean sync) {
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("content", text);
        params.put("sync", sync);
        return apiClient.post(requestId, callback, "comments/add", params, CommentInfo.class,
                new ApiClient.OnData<CommentInfo>() {
                    @Override
                    public void onData(CommentInfo comment) {
                        // The new comment is announced first. For a synced comment, the movie's
                        // watch state 2 follows, which is the same value markSeen announces.
                        dataManager.notifyMovieCommentAdded(movieId, comment);
                        if (sync) {
                            dataManager.notifyMovieWatchStateChanged(movieId, 2);
                        }
                    }
                });
    }

    /** A reply to a comment (or to one of its replies): a CommentInfo; the listeners hear the id replied to. */
    public boolean replyComment(Context context, int requestId, ResultCallback callback, final long commentId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("content", text);
        return apiClient.post(requestId, callback, "comments/reply", params, CommentInfo.class,
                new ApiClient.OnData<CommentInfo>() {
                    @Override
                    public void onData(CommentInfo reply) {
                        // The movie id is read from the reply itself, because the caller gave only
                        // the comment id. The listeners get a CommentInfo rebuilt from the reply's
                        // own JSON.
                        dataManager.notifyMovieSubCommentAdded(reply.getMovieId(), commentId,
                                CommentInfo.fromJson(reply.toJson(), CommentInfo.class));
                    }
                });
    }

    /** Deletes the user's own comment. */
    public void deleteComment(int requestId, ResultCallback callback, final long commentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        apiClient.post(requestId, callback, "comments/delete", params, JsonObject.class,
                new ApiClient.OnData<JsonObject>() {
                    @Override
                    public void onData(JsonObject data) {
                        // The movie id comes from the answer, which must carry a movieId field;
                        // the comment id is the one the caller passed.
                        dataManager.notifyMovieCommentDeleted(data.get("movieId").getAsInt(), commentId);
                    }
                });
    }

    /** Adds (1) or removes (-1) the "want to see" mark: a JudgeCommentInfo. */
    public boolean changeMarkState(Context context, int requestId, ResultCallback callback, int movieId, int mark,
                                   boolean fromList, boolean silent) {
        // Returns what mark() returns, whereas changeMark drops that result.
        return mark(requestId, callback, movieId, mark);
    }

    /** The same mark, for a recommended movie. */
    public void changeMark(Context context, int requestId, ResultCallback callback, int movieId, int mark) {
        mark(requestId, callback, movieId, mark);
    }

    private boolean mark(int requestId, ResultCallback callback, final int movieId, final int mark) {
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("mark", mark);
        return apiClient.post(requestId, callback, "movies/mark", params, JudgeCommentInfo.class,
                new ApiClient.OnData<JudgeCommentInfo>() {
                    @Override
                    public void onData(JudgeCommentInfo data) {
                        // Listeners get 1 for any positive mark and 0 for anything else: mark 1
                        // gives 1, mark -1 gives 0.
                        dataManager.notifyMovieMarkStateChanged(movieId, mark > 0 ? 1 : 0);
                    }
                });
    }

    /** Marks the movie seen with a rating (points, 0-100) and a comment: a MovieUserAlreadySeeData. */
    public boolean markSeen(int requestId, ResultCallback callback, final int movieId, int points, String comment) {
        // The points and the comment go to the server unchanged; this method checks no range.
        Map<String, Object> params = new HashMap<>();
        params.put("movieId", movieId);
        params.put("points", points);
        params.put("comment", comment);
        return apiClient.post(requestId, callback, "movies/seen", params, MovieUserAlreadySeeData.class,
                new ApiClient.OnData<MovieUserAlreadySeeData>() {
                    @Override
                    public void onData(MovieUserAlreadySeeData data) {
                        // Marking a movie seen announces watch state 2, the same value a synced
                        // comment announces.
                        dataManager.notifyMovieWatchStateChanged(movieId, 2);
                    }
                });
    }
}
