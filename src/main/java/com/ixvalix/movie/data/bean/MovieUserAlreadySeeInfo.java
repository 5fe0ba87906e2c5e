/*
 * Wraps a single MovieUserAlreadySeeData, returned as held and possibly null.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's seen record of a movie.
 */
public class MovieUserAlreadySeeInfo extends BaseInfo {

    private MovieUserAlreadySeeData userAlreadySeeData;

    public MovieUserAlreadySeeData getUserAlreadySeeData() {
        return userAlreadySeeData;
    }
}
