/*
 * Holds an avatar reference and a text line for one recent mark, both read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * One recent mark: who and what.
 */
public class MovieMarkDynamicData extends BaseInfo {

    private String avatar;
    private String text;

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }
}
