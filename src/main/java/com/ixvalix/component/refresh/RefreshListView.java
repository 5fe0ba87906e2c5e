/*
 * The list registers itself as its own scroll listener and forwards events to an optional outer
 * listener. Two flags gate the triggers: refreshing is set when a touch over-scrolls above the
 * top, and loadingMore when the last row shows. Each stays set, blocking repeat calls, until the
 * owner calls a matching finish method. canRefresh and canLoadMore start false, so nothing fires
 * until the owner enables them, and setNoMoreData(true) turns load-more off until
 * setCanLoadMore(true).
 */
package com.ixvalix.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down past its top and asks for the next page when its last
 * row shows. A custom footer shows once there is nothing more to load.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Asked for the next page; the list calls onLoadMore. */
    public interface OnLoadMoreListener {
        /**
         * By default onLoadMore forwards to onLoadNextPage, whose default does nothing, so a
         * listener needs to implement only one of them.
         */
        default void onLoadMore() {
            onLoadNextPage();
        }

        default void onLoadNextPage() {
        }
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private int loadPageCount = 20;
    private View noDataView;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside code must use setScrollListener: replacing this listener would stop load-more
        // from firing.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Receives the list's scroll events. */
    public void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** The page size the owner loads. */
    public void setLoadPageCount(int count) {
        loadPageCount = count;
    }

    /** A footer shown once setNoMoreData(true) says the list is complete. */
    public void setCustomNoDataView(View view) {
        // Removing the old footer keeps at most one no-data footer in the list.
        if (noDataView != null) {
            removeFooterView(noDataView);
        }
        noDataView = view;
        // Added with no data and not selectable, so tapping it does nothing.
        addFooterView(view, null, false);
        // Hidden until setNoMoreData(true).
        view.setVisibility(GONE);
    }

    public void setNoMoreData(boolean noMore) {
        if (noMore) {
            // Only true clears load-more; false does not re-enable it, so the owner must call
            // setCanLoadMore(true).
            canLoadMore = false;
        }
        if (noDataView != null) {
            noDataView.setVisibility(noMore ? VISIBLE : GONE);
        }
    }

    public void stopRefresh(boolean success) {
        // This clears only the refresh flag; success is ignored and the footer is left as it is.
        refreshing = false;
    }

    public void onRefreshFinished(boolean success, boolean hasMore) {
        refreshing = false;
        // The footer shows only when the refresh succeeded and there are no more pages. For
        // example, (true, false) hides load-more and shows the footer, while a failure hides the
        // footer and leaves canLoadMore as it was.
        setNoMoreData(success && !hasMore);
    }

    public void onRefreshComplete(boolean success, boolean hasMore) {
        onRefreshFinished(success, hasMore);
    }

    public void finishRefresh(boolean success, boolean hasMore) {
        onRefreshFinished(success, hasMore);
    }

    public void finishLoadMore(boolean success, boolean hasMore) {
        onLoadMoreFinished(success, hasMore);
    }

    public void onLoadMoreComplete(boolean success, boolean hasMore) {
        onLoadMoreFinished(success, hasMore);
    }

    /** Lets the list's background show through the no-data footer. */
    public void setBottomViewTransparent(boolean transparent) {
        // Only true acts, and only on the current footer; false, or no footer yet, does nothing.
        if (noDataView != null && transparent) {
            noDataView.setBackgroundColor(0);
        }
    }

    public void onLoadMoreFinished(boolean success, boolean hasMore) {
        // Follows the same rule as onRefreshFinished, for the load-more flag.
        loadingMore = false;
        setNoMoreData(success && !hasMore);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Pulled down past the top by a touch: refresh.
        if (isTouchEvent && deltaY < 0 && canRefresh && !refreshing && refreshListener != null) {
            // The flag is set before the call, so over-scrolling again inside onRefresh does not
            // trigger a second refresh.
            refreshing = true;
            refreshListener.onRefresh();
        }
        // Always passed on, so the platform's over-scroll effect still happens.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            // The outer listener sees each event before the load-more check.
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The last row shows: ask for the next page once.
        if (canLoadMore && !loadingMore && loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount counts footers too, so reaching the hidden no-data footer is what
            // triggers. For example, 20 items with rows 14 to 19 visible gives 14 + 6 >= 20.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
