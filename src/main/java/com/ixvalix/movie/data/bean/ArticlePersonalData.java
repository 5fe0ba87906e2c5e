/*
 * Two flags for the user's state of one article; both read false when absent, and the setters let
 * callers flip them in place after parsing.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's own state of an article: praised, collected.
 */
public class ArticlePersonalData extends BaseInfo {

    private boolean praised;
    private boolean collected;

    public boolean beenPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean beenCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
