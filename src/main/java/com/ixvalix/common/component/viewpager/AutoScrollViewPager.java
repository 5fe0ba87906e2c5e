/*
 * A ViewPager that advances one page each INTERVAL through a Runnable that reposts itself on the
 * view's message queue. startAutoScroll removes and then posts, so at most one tick is pending.
 * Touch down stops ticking, up or cancel restarts it, and detaching stops it. realCount, set
 * through onItemRangeChanged, maps adapter positions back to real pages.
 */
package com.ixvalix.common.component.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that moves on to the next page every few seconds while it is shown and not touched.
 * Its adapter repeats realCount pages, so page p is real page p % realCount.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds between page moves.
     */
    private static final long INTERVAL = 4000;

    private int realCount;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages the tick only schedules the next one.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps after the adapter's last page; for example, with count 5, page 4 goes to
                // 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // It reschedules even when it did not move, so ticking runs until stopAutoScroll.
            startAutoScroll();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated calls from stacking ticks.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    public int getRealPosition(int position) {
        // With realCount 0 the position is returned as is; with realCount 3, position 7 gives 1.
        return realCount > 0 ? position % realCount : position;
    }

    /** The adapter's real pages from position on changed; itemCount is how many there are. */
    public void onItemRangeChanged(int position, int itemCount) {
        // This treats the changed range as ending at the last real page; for example, (2, 3) gives
        // 5.
        realCount = position + itemCount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        }
        // Events always pass on, so dragging pages still works while ticking is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
