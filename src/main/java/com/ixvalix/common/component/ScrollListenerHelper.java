/*
 * Tracks a list's vertical scroll offset, to be fed from an AbsListView's onScroll and
 * onScrollStateChanged callbacks. Each onScroll works out a new offset from the first visible row
 * and, when it changed, tells the ScrollListener about direction changes, the step and the new
 * offset, and tells the VerticalScrollListener the offset. The last direction is kept between
 * calls so that direction changes are reported only once, and it is passed on again when scrolling
 * stops.
 */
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

    /** Hears the scroll offset of the list (its view id) and the direction it moves in. */
    public interface ScrollListener {
        void onScrollYChanged(int scrollViewId, int scrollY);

        void onScrollDirectionChanged(int scrollViewId, boolean scrollUp);

        void onScrolled(int scrollViewId, int dy, boolean scrollUp);

        void onScrollStopped(int index, boolean scrollUp);
    }

    /** Hears the list's vertical scroll offset. */
    public interface VerticalScrollListener {
        void onVerticalScroll(int x, int y);
    }

    private Callback callback;
    private VerticalScrollListener verticalScrollListener;
    private ScrollListener scrollListener;
    private int scrollY;
    private boolean scrollUp;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setVerticalScrollListener(VerticalScrollListener listener) {
        this.verticalScrollListener = listener;
    }

    /** Sets the offset after the list was scrolled by code. */
    public void setScrollOffset(int offset) {
        // The next onScroll measures its step from this value.
        scrollY = offset;
    }

    public void resetScroll() {
        reset();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first != null) {
            int oldY = scrollY;
            // Assumes every row is as tall as the first visible one: item 3 with rows 100 px tall
            // and a top of -20 gives 320.
            scrollY = firstVisibleItem * first.getHeight() - first.getTop();
            if (scrollListener != null && scrollY != oldY) {
                // up is true when the offset grows, that is when the content moves up the screen.
                boolean up = scrollY > oldY;
                if (up != scrollUp) {
                    scrollUp = up;
                    scrollListener.onScrollDirectionChanged(view.getId(), up);
                }
                // dy is signed: positive while the offset grows, negative while it shrinks.
                scrollListener.onScrolled(view.getId(), scrollY - oldY, up);
                scrollListener.onScrollYChanged(view.getId(), scrollY);
            }
            if (verticalScrollListener != null && scrollY != oldY) {
                verticalScrollListener.onVerticalScroll(0, scrollY);
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reports on the idle state only, passing the list's view id and the last known direction.
        if (scrollListener != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollListener.onScrollStopped(view.getId(), scrollUp);
        }
    }

    public int getScrollY() {
        return scrollY;
    }

    public void reset() {
        scrollY = 0;
    }
}
