/*
 * A list of movies, null rather than empty when its key is missing.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A list of movies.
 */
public class MovieInfoGroup extends BaseInfo {

    private List<MovieInfo> movieDataList;

    public List<MovieInfo> getMovieDataList() {
        return movieDataList;
    }
}
