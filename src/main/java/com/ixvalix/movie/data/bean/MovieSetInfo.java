/*
 * Identifies a movie set by its numeric id and name, read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A movie set (a list of movies).
 */
public class MovieSetInfo extends BaseInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
