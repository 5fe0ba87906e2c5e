/*
 * The launch advert as Gson fills it, with getters only, so each value stays as the server sent it
 * and a missing key leaves 0, false or null.
 */
package com.ixvalix.movie.data.bean;

/**
 * The launch advert: its media (resType 1 image, 2 GIF, 3 video; showType 1 own view, 2 over the
 * splash), how often and how long it shows, and what a tap opens (actType, actValue).
 */
public class AdvertisementInfo extends BaseInfo {

    private int id;
    private String resUrl;
    private int resType;
    private int showType;
    private int showCount;
    private int showDuration;
    private boolean canClose;
    private int actType;
    private String actValue;

    public int getId() {
        return id;
    }

    public String getResUrl() {
        return resUrl;
    }

    public int getResType() {
        return resType;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * The count comes as sent; nothing in this bean tracks how often the advert has shown.
     */
    public int getShowCount() {
        return showCount;
    }

    /** Seconds. */
    public int getShowDuration() {
        return showDuration;
    }

    /**
     * False when the key is absent, since Gson keeps the default.
     */
    public boolean canClose() {
        return canClose;
    }

    public int getActType() {
        return actType;
    }

    public String getActValue() {
        return actValue;
    }
}
