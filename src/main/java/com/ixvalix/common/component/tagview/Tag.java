/*
 * A plain TagItem subtype; TagListView passes only Tag instances to the Tag-typed listener.
 */
package com.ixvalix.common.component.tagview;

/**
 * One tag of a TagListView: an id and the title shown.
 */
public class Tag extends TagItem {

    public Tag() {
        // Starts with id 0 and a null title.
        this(0, null);
    }

    public Tag(int id, String title) {
        super(id, title);
    }
}
