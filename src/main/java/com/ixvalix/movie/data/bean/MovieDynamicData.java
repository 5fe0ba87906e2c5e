/*
 * Holds a movie's recent marks; the list is null, not empty, when its key is missing.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * Recent marks of a movie.
 */
public class MovieDynamicData extends BaseInfo {

    private List<MovieMarkDynamicData> markDynamicInfoList;

    public List<MovieMarkDynamicData> getMarkDynamicInfoList() {
        return markDynamicInfoList;
    }
}
