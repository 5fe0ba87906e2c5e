/*
 * A horizontal LinearLayout that shows one page of tags at a time, inflating tagLayout once for
 * each TagItem on the page. While auto-scrolling, it moves to the next page every INTERVAL and
 * wraps at the end. Call setLayout before setTags, because showPage inflates with whatever layout
 * id is set at that moment.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.common.component.tagview.TagItem;

import java.util.ArrayList;

/**
 * Pages of tags, one page at a time, turning to the next while it scrolls. Each tag is the given
 * layout (a TextView at its root) showing the tag's title.
 */
public class TagListBanner extends LinearLayout {

    private static final long INTERVAL = 3000;

    private int tagLayout;
    /**
     * A raw array of lists; the items are cast to TagItem only when a page is shown.
     */
    private ArrayList[] pages = new ArrayList[0];
    private int current;
    private boolean scrolling;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A single page, or none, ends the loop without posting again.
            if (scrolling && pages.length > 1) {
                // For example, three pages go 0, 1, 2, 0.
                showPage((current + 1) % pages.length);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public TagListBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLayout(int layoutResId) {
        this.tagLayout = layoutResId;
    }

    /** Each page is an ArrayList of TagItem. */
    public void setTags(ArrayList[] pages) {
        this.pages = pages;
        // Starts again at the first page and rebuilds its views right away.
        showPage(0);
    }

    private void showPage(int index) {
        current = index;
        removeAllViews();
        // Happens with an empty array, and leaves the layout empty.
        if (index >= pages.length) {
            return;
        }
        for (Object item : pages[index]) {
            // Inflated without a parent, so the XML root's layout params are dropped and addView
            // gives the tag the LinearLayout defaults.
            TextView tagView = (TextView) View.inflate(getContext(), tagLayout, null);
            tagView.setText(((TagItem) item).getTitle());
            addView(tagView);
        }
    }

    public void startAutoScroll() {
        // The guard keeps repeated calls from starting more than one loop.
        if (!scrolling) {
            scrolling = true;
            postDelayed(next, INTERVAL);
        }
    }

    public void stopAutoScroll() {
        scrolling = false;
        removeCallbacks(next);
    }
}
