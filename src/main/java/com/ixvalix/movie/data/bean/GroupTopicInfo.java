/*
 * A circle's topic as Gson fills it, read-only after that; the counts and praised flag come from
 * the server with no setters here, and missing keys leave 0, false or null.
 */
package com.ixvalix.movie.data.bean;

import java.util.ArrayList;

/**
 * A topic as a circle lists it: author, title, text, images, counts and whether the user praised it.
 */
public class GroupTopicInfo extends BaseInfo {

    private int topicId;
    private String title;
    private String content;
    private UserInfo userInfo;
    private ArrayList<String> imageList;
    private int commentNum;
    private int praiseNum;
    private boolean praised;
    /** A theme topic's HTML intro and share page. */
    private String intro;
    private String shareUrl;

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the stored list itself, null when its key is missing, so any edit the caller makes
     * changes this topic.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public boolean isPraised() {
        return praised;
    }

    public String getIntro() {
        return intro;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
