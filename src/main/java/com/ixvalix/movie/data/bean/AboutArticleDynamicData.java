/*
 * A related-article reference that only Gson fills; with getters alone it keeps the values as
 * sent, and id and type are 0 when their keys are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * An article related to another: its id, title and type (0 article, 1 movie list).
 */
public class AboutArticleDynamicData extends BaseInfo {

    private int id;
    private String title;
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
