/*
 * Both setContentView forms end in the View one, which stacks the page and a full-size
 * LoadStateView in a FrameLayout. The overlay is pushed down by getTopBarHeight so a subclass's
 * bar stays uncovered. All the set...State methods reduce to setLoadState. A tap on the error
 * state sets loading and runs onReload, then onRetry, then reloadData, which subclasses override
 * to fetch again.
 */
package com.ixvalix.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen that loads its content from the network, with the load-state overlay over it:
 * 0 loading, 1 error (tap to retry), 2 content unavailable, 3 loaded (overlay hidden).
 */
public class BaseNetActivity extends BaseActivity {

    private LoadStateView loadStateView;

    @Override
    public void setContentView(int layoutResId) {
        // Inflated with no parent, so the layout root's own params are dropped and match-parent is
        // used instead.
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        FrameLayout root = new FrameLayout(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadStateView = new LoadStateView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadState(0);
                onReload();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 0 here; BaseActionBarNetActivity returns its bar height, so the overlay starts below the
        // bar.
        params.topMargin = getTopBarHeight();
        root.addView(loadStateView, params);
        // Each call builds a new overlay and replaces the reference, so only the latest one
        // responds to setLoadState.
        super.setContentView(root);
    }

    public void setLoadState(int state) {
        if (loadStateView != null) {
            loadStateView.setState(state, null);
        }
    }

    public void setLoadingState(int state) {
        setLoadState(state);
    }

    public void setPageState(int state) {
        setLoadState(state);
    }

    public void setNetState(int state) {
        setLoadState(state);
    }

    public void showPageState(int state) {
        setLoadState(state);
    }

    /** Shows the unavailable state with the server's message. */
    public void showPageError(String message) {
        if (loadStateView != null) {
            // A null message falls back to LoadStateView's default text.
            loadStateView.setState(2, message);
        }
    }

    public void showEmptyState(String message) {
        showPageError(message);
    }

    /** Shows the unavailable state with an image above the message. */
    public void showEmptyState(int imageResId, String message) {
        if (loadStateView != null) {
            loadStateView.setState(2, message);
            // The image is set after setState because setState clears compound drawables; the next
            // setState call removes it again.
            loadStateView.setCompoundDrawablesWithIntrinsicBounds(0, imageResId, 0, 0);
        }
    }

    /** The height the overlay leaves uncovered at the top, for a title bar. */
    protected int getTopBarHeight() {
        return 0;
    }

    /** Runs when the user taps the error overlay to retry. */
    public void onReload() {
        onRetry();
    }

    public void onRetry() {
        reloadData();
    }

    public void reloadData() {
    }
}
