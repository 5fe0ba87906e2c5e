/*
 * Carries a person's numeric id and display name, read-only through getters; MovieRoleInfo extends
 * it without adding anything.
 */
package com.ixvalix.movie.data.bean;

/**
 * A person of the movies (director, actor), as lists show one.
 */
public class MoviePersonSimpleInfo extends BaseInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
