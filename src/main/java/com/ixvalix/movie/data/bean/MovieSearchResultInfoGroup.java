/*
 * Both lists are returned as held, so either can be null. totalCount is kept apart from their
 * sizes and gives the full number of hits, which can be larger than one page.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * One page of search results: the movies or the persons found, and how many were found in all.
 */
public class MovieSearchResultInfoGroup extends BaseInfo {

    private List<MovieInfo> movieDataList;
    private List<MoviePersonSimpleInfo> moviePersonDataList;
    private int totalCount;

    public List<MovieInfo> getMovieDataList() {
        return movieDataList;
    }

    public List<MoviePersonSimpleInfo> getMoviePersonDataList() {
        return moviePersonDataList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
