package com.ixvalix.common.component.tagview;

/**
 * One tag of a TagListView: an id and the title shown.
 */
public class Tag {

    private int id;
    private String title;

    public Tag() {
    }

    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
