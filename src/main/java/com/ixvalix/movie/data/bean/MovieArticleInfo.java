/*
 * An article's fields as Gson fills them; only authorInfo has a setter, so the author can be
 * swapped after parsing while the rest stays as sent, and missing keys leave 0 or null.
 */
package com.ixvalix.movie.data.bean;

/**
 * An article about a movie.
 */
public class MovieArticleInfo extends BaseInfo {

    private int id;
    private String title;
    private UserInfo authorInfo;
    private String contentUrl;
    private String coverUrl;
    private String digest;
    private String prefixText;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public UserInfo getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(UserInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDigest() {
        return digest;
    }

    public String getPrefixText() {
        return prefixText;
    }
}
