/*
 * Holds one label word of a movie, exposed only through a getter.
 */
package com.ixvalix.movie.data.bean;

/**
 * A label of a movie.
 */
public class MovieLableInfo extends BaseInfo {

    private String word;

    public String getWord() {
        return word;
    }
}
