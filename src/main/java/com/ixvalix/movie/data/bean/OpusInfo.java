/*
 * Holds the opus id as a long, its author's UserInfo and its text content, all read-only through
 * getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * One opus (an entry posted in a theme topic): its id, author and text.
 */
public class OpusInfo extends BaseInfo {

    private long id;
    private UserInfo userInfo;
    private String content;

    public long getId() {
        return id;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getContent() {
        return content;
    }
}
