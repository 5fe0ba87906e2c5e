/*
 * Serializable so the picked list can pass between activities in an intent. originalPath is fixed
 * at construction, while previewPath starts null and is set later.
 */
package com.ixvalix.movie.ui2.ablum;

import java.io.Serializable;

/**
 * A picked photo: its file, and the compressed copy made for publishing.
 */
public class AlbumItem implements Serializable {

    private final String originalPath;
    private String previewPath;

    public AlbumItem(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
