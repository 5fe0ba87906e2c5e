/*
 * Loads lists of movies (now showing, or by category) as List<MovieInfo>. Single-movie detail and
 * want-to-see marks are forwarded to the comment manager reached through
 * DataManager.getInstance(). Because of that forwarding, marks made here also trigger that
 * manager's mark announcements.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.MovieInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists of movies: those showing now, and those of a category. Each answers a List of MovieInfo.
 */
public class MovieManager {

    /**
     * The list type is built once through a TypeToken subclass, which tells Gson to produce a List
     * of MovieInfo instead of raw maps.
     */
    private static final Type MOVIE_LIST = new TypeToken<List<MovieInfo>>() { }.getType();

    private final ApiClient apiClient;

    MovieManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void loadShowingMovies(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "movies/showing", null, MOVIE_LIST, null);
    }

    /** A movie's detail: a MovieInfo. */
    public void loadMovieInfo(int requestId, ResultCallback callback, int movieId) {
        DataManager.getInstance().getCommentManager().requestMovieInfo(requestId, callback, movieId);
    }

    /** Adds (1) or removes (-1) the "want to see" mark of the movie. */
    public void markMovie(Context context, int requestId, ResultCallback callback, int movieId, int mark) {
        DataManager.getInstance().getCommentManager().changeMark(context, requestId, callback, movieId, mark);
    }

    /** The same mark for each of the movies; the callback hears of the last. */
    public void markMovies(int requestId, ResultCallback callback, int[] movieIds, int mark) {
        for (int i = 0; i < movieIds.length; i++) {
            // Each movie gets its own request under the same requestId, and only the last one
            // carries the callback. For ids {4, 9, 12}, only the request for 12 reports back; an
            // empty array sends nothing.
            markMovie(null, requestId, i == movieIds.length - 1 ? callback : null, movieIds[i], mark);
        }
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }

    public void loadCategoryMovies(int requestId, ResultCallback callback, int categoryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        apiClient.post(requestId, callback, "movies/category", params, MOVIE_LIST, null);
    }
}
