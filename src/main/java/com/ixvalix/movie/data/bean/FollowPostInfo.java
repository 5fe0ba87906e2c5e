/*
 * A follow-tab post as Gson fills it; it has getters only, with id 0 and null strings when keys
 * are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * A post by someone the user follows, in the follow tab.
 */
public class FollowPostInfo extends BaseInfo {

    private int id;
    private String nickName;
    private String text;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getText() {
        return text;
    }
}
