/*
 * A mutable holder for one tag. The id and title are set at construction, while data can only be
 * set through setData, so it starts null.
 */
package com.ixvalix.common.component.tagview;

/**
 * One tag: an id, the title shown and the data it stands for.
 */
public class TagItem {

    /**
     * TagItem does not override equals, so lists such as TagListView's find an item only by
     * identity.
     */
    private int id;
    private String title;
    private Object data;

    public TagItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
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

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
