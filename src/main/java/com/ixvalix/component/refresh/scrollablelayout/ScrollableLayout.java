/*
 * A ScrollView that, after each scroll change, works out how far its content can scroll and
 * reports the current offset with that maximum. Its ScrollHelper is created once and exposed so
 * that content can register with it.
 */
package com.ixvalix.component.refresh.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scrolling page of a header over content: it tells its listener how far the header is scrolled.
 */
public class ScrollableLayout extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollHelper helper = new ScrollHelper();
    private OnScrollListener onScrollListener;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Leaves room at the top for the title bar drawn over the page. */
    public void setPaddingTop(int paddingTop) {
        // Only the top padding changes; the other three sides are kept.
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public ScrollHelper getHelper() {
        return helper;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Called first so that the scroll position is updated before it is reported.
        super.onScrollChanged(l, t, oldl, oldt);
        // A ScrollView has at most one child; the maximum is its height minus the view's, so a
        // 2400px child in an 1800px view gives 600.
        int maxY = getChildCount() > 0 ? getChildAt(0).getHeight() - getHeight() : 0;
        // Content no taller than the view never reports, and neither does a view not yet laid out.
        if (onScrollListener != null && maxY > 0) {
            onScrollListener.onScroll(t, maxY);
        }
    }
}
