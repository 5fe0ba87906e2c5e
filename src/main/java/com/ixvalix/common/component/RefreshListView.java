/*
 * Makes the pull-to-refresh list of another package available under this package's name, with only
 * the XML-inflation constructor.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list under the name the article and topic screens use.
 */
public class RefreshListView extends com.ixvalix.component.refresh.RefreshListView {

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
