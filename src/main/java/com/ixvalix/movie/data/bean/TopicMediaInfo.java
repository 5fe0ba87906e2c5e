/*
 * Describes media attached to a topic by source, type, title, author, media URL, thumbnail URL and
 * external URL. Only source and mediaUrl have getters, so the other fields can be set here but
 * never read back through this class.
 */
package com.ixvalix.movie.data.bean;

/**
 * A photo or a parsed link attached to a topic: source 0 a picked photo, 1 a parsed link.
 */
public class TopicMediaInfo extends BaseInfo {

    private int source;
    /**
     * Has no getter; only setType writes it.
     */
    private int type;
    private String title;
    private String author;
    private String mediaUrl;
    private String thumbnailUrl;
    private String externalUrl;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}
