/*
 * Carries a page of the home feed as a banner group, a list of Row wrappers, the start index and a
 * hasMore flag. Each Row can hold up to four kinds of item, and getItem picks one so the list can
 * treat every row as a Visitable.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MovieRecommendBannerInfoGroup;

import java.util.List;

/**
 * One page of the home feed: the banners (first page only) and the rows from startIndex on.
 */
public class RecommendFeedInfo extends BaseInfo {

    private MovieRecommendBannerInfoGroup bannerGroup;
    private List<Row> rowList;
    private int startIndex;
    private boolean hasMore;

    public MovieRecommendBannerInfoGroup getBannerGroup() {
        return bannerGroup;
    }

    public List<Row> getRowList() {
        return rowList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** A row holds one of its kinds. */
    public static class Row extends BaseInfo {

        private ColumnInfo column;
        private UnifiedResourceInfo resource;
        private RecommendMovieInfo movie;
        private RecommendTopicInfo topic;

        public Visitable getItem() {
            // The checks run in a fixed order: column, resource, movie, then topic. A row with
            // both column and movie set yields the column, and a row with all four null yields
            // null.
            if (column != null) {
                return column;
            } else if (resource != null) {
                return resource;
            } else if (movie != null) {
                return movie;
            }
            return topic;
        }
    }
}
