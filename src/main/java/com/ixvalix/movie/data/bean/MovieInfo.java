package com.ixvalix.movie.data.bean;

/**
 * A movie.
 */
public class MovieInfo extends BaseInfo {

    private MovieIntroInfo movieIntroInfo;

    public MovieIntroInfo getMovieIntroInfo() {
        return movieIntroInfo;
    }
}
