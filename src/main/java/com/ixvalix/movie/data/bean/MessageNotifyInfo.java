/*
 * A message's action and target as Gson fills them; actType and webviewId also have setters, so
 * code can change them on a parsed message before it is handled, and missing keys leave 0 or null.
 */
package com.ixvalix.movie.data.bean;

/**
 * A push or in-page message: what it opens (actType) and the target (actValue, an id or url).
 * actType 101 asks the app to check for a new version.
 */
public class MessageNotifyInfo extends BaseInfo {

    private int actType;
    private int webviewId;
    /**
     * Kept as a string whether it holds an id or a url, so a reader parses an id itself.
     */
    private String actValue;
    /** What a push notification shows. */
    private String title;
    private String content;
    /** The theme's page of a topic (5) or event (8), when the message has it. */
    private String url;

    /** The id of the web page (column) that shows the message. */
    public void setWebviewId(int webviewId) {
        this.webviewId = webviewId;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public String getActValue() {
        return actValue;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
