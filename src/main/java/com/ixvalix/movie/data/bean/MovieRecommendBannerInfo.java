/*
 * Describes one banner: id, title, image, style, and a tap target given either by resourceType
 * with resourceId or by webUrl, plus wakeupWxappType and wakeupWxappParams for a mini-program.
 * Only isValid adds logic; every other member is a read-only getter.
 */
package com.ixvalix.movie.data.bean;

/**
 * One banner of the home feed: its image and what a tap opens (resourceType with resourceId or
 * webUrl), and optionally a WeChat mini-program to wake up instead.
 */
public class MovieRecommendBannerInfo extends BaseInfo {

    private int id;
    private String title;
    private String imgUrl;
    private int style;
    private int resourceType;
    private int resourceId;
    private String webUrl;
    private int wakeupWxappType;
    private String wakeupWxappParams;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** A banner without an image cannot be shown. */
    public boolean isValid() {
        // Both tests are needed: a null URL fails the first and "" fails the second, so only a
        // non-empty URL passes.
        return imgUrl != null && !imgUrl.isEmpty();
    }

    public int getStyle() {
        return style;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getWakeupWxappType() {
        return wakeupWxappType;
    }

    /**
     * Returned as the raw string, not parsed here.
     */
    public String getWakeupWxappParams() {
        return wakeupWxappParams;
    }
}
