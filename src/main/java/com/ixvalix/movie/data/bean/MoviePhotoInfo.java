/*
 * Describes one movie still by its image URL, author and publish time, all kept as strings and
 * read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A still of a movie.
 */
public class MoviePhotoInfo extends BaseInfo {

    private String imageUrl;
    private String author;
    private String publishTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
