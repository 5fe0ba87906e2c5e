/*
 * Holds a card's title, its image URL and a MessageNotifyInfo actParam for the page it opens, all
 * read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A further-reading card of an article: its title, picture and the page it opens.
 */
public class ReadExtensionInfo extends BaseInfo {

    private String title;
    private String imageUrl;
    private MessageNotifyInfo actParam;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public MessageNotifyInfo getActParam() {
        return actParam;
    }
}
