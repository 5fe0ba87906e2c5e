/*
 * Pairs a section title with its list of ReadExtensionInfo cards; the list is returned as held and
 * may be null.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * The further reading of an article, under a title.
 */
public class ReadExtensionInfoGroup extends BaseInfo {

    private String title;
    private List<ReadExtensionInfo> readExtensionList;

    public String getTitle() {
        return title;
    }

    public List<ReadExtensionInfo> getReadExtensionList() {
        return readExtensionList;
    }
}
