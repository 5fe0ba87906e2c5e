/*
 * A category's id, name and image as Gson fills them; getters only, with id 0 and null strings
 * when keys are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * A movie category of the home feed, opened in the category drawer.
 */
public class MovieCategoryInfo extends BaseInfo {

    private int id;
    private String name;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
