/*
 * Wraps one ActivityInfo that gives the activity's type, web URL and image URL, all read-only
 * through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * The running user activity behind the gift entry of the main screen.
 */
public class UserActivityInfoEx extends BaseInfo {

    /**
     * Null unless filled and returned as held, so check it before reading the type.
     */
    private ActivityInfo activityInfo;

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public static class ActivityInfo extends BaseInfo {

        private int activityType;
        private String webUrl;
        private String imageUrl;

        /** 0 is a web page at webUrl. */
        public int getActivityType() {
            return activityType;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
