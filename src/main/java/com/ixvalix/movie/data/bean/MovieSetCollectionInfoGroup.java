/*
 * Holds the list of movie sets with their collect state, returned as held and possibly null.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * Movie sets that hold a movie.
 */
public class MovieSetCollectionInfoGroup extends BaseInfo {

    private List<MovieSetCollectionInfo> movieSetList;

    public List<MovieSetCollectionInfo> getMovieSetList() {
        return movieSetList;
    }
}
