/*
 * Holds a trailer's cover image URL and title, read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A trailer of a movie.
 */
public class MovieResInfo extends BaseInfo {

    private String imageUrl;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
