/*
 * Holds one ScrollHelperCallback, set by the content side and handed back on request;
 * getScrollCallback returns null until one is set.
 */
package com.ixvalix.component.refresh.scrollablelayout;

import android.view.View;

/**
 * Holds the content that a ScrollableLayout hands scrolling on to once its header is scrolled away.
 */
public class ScrollHelper {

    /** The content side: the view that scrolls under the header. */
    public interface ScrollHelperCallback {
        View getScrollableView();
    }

    private ScrollHelperCallback callback;

    public void setScrollCallback(ScrollHelperCallback callback) {
        this.callback = callback;
    }

    public ScrollHelperCallback getScrollCallback() {
        return callback;
    }
}
