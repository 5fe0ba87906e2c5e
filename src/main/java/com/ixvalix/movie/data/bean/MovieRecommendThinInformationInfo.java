/*
 * Wraps a nested LightInfo that holds a news item's id and words; getLightInfo returns it as held,
 * so it is null unless filled.
 */
package com.ixvalix.movie.data.bean;

/**
 * A piece of news about a movie.
 */
public class MovieRecommendThinInformationInfo extends BaseInfo {

    private LightInfo lightInfo;

    public LightInfo getLightInfo() {
        return lightInfo;
    }

    /** The news text. */
    public static class LightInfo extends BaseInfo {

        private int id;
        private String words;

        public int getId() {
            return id;
        }

        public String getWords() {
            return words;
        }
    }
}
