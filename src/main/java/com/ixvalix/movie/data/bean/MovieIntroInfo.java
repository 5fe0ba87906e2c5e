package com.ixvalix.movie.data.bean;

/**
 * A movie's introduction: id, title and poster.
 */
public class MovieIntroInfo extends BaseInfo {

    private int id;
    private String title;
    private String img;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
