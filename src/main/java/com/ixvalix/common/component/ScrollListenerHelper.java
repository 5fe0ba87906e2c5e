package com.ixvalix.common.component;

import android.view.View;
import android.widget.AbsListView;

/**
 * Follows a list's scroll position from its scroll callbacks.
 */
public class ScrollListenerHelper {

    /** The host that the helper tells about the tabs whose lists it follows. */
    public interface Callback {
        default void onTabSelected(int position, int selectedTab) {
        }
    }

    private Callback callback;
    private int scrollY;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first != null) {
            scrollY = firstVisibleItem * first.getHeight() - first.getTop();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public int getScrollY() {
        return scrollY;
    }

    public void reset() {
        scrollY = 0;
    }
}
