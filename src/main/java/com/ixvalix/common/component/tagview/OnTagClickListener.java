/*
 * TagListView calls this only when the tapped item is a Tag instance.
 */
package com.ixvalix.common.component.tagview;

import android.view.View;

/**
 * Told when a tag of a TagListView is tapped.
 */
public interface OnTagClickListener {

    void onTagClick(View v, Tag tag);
}
