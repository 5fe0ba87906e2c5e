/*
 * A circle's basic fields as Gson fills them; getters only, so values stay as sent, with id 0 and
 * null strings when keys are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * A circle's title, introduction and header image.
 */
public class GroupBasicInfo extends BaseInfo {

    private int id;
    private String title;
    private String intro;
    private String horizonImageUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getHorizonImageUrl() {
        return horizonImageUrl;
    }
}
