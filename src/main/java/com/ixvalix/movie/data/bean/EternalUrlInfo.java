/*
 * The server's reading of an outside page as Gson fills it; type is a string, so it is compared as
 * text, such as "2" rather than 2, and missing fields stay null.
 */
package com.ixvalix.movie.data.bean;

/**
 * What the server read from an external page: its type (2 video, 3 music, 4 plain page), title,
 * author, image and media address.
 */
public class EternalUrlInfo extends BaseInfo {

    private String type;
    private String title;
    private String author;
    private String imgUrl;
    private String mediaUrl;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
