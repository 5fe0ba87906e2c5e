package com.ixvalix.movie.data.manager;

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

    private static final Type MOVIE_LIST = new TypeToken<List<MovieInfo>>() { }.getType();

    private final ApiClient apiClient;

    MovieManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void loadShowingMovies(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "movies/showing", null, MOVIE_LIST, null);
    }

    public void loadCategoryMovies(int requestId, ResultCallback callback, int categoryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        apiClient.post(requestId, callback, "movies/category", params, MOVIE_LIST, null);
    }
}
