/*
 * onCreateView places the subclass's content in a FrameLayout and lays a full-size LoadStateView
 * over it. The overlay starts hidden, and setLoadState shows it in the states that BaseNetActivity
 * lists. A tap on the error state switches to loading and calls onReload. If both content hooks
 * return null, the fragment has no view and no overlay. TabHostFragment calls onPageEnter and
 * onPageLeave as its pages change.
 */
package com.ixvalix.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the app's fragments: the content comes from onCreateContentView (or createContentView),
 * under the load-state overlay of BaseNetActivity.
 */
public class BaseFragment extends Fragment {

    private LoadStateView loadStateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = onCreateContentView(inflater, container, savedInstanceState);
        // Without content no overlay is made, so later setLoadState calls do nothing.
        if (content == null) {
            return null;
        }
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadStateView = new LoadStateView(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before onReload so the overlay doesn't stay on the error text
                // while the retry runs.
                setLoadState(0);
                onReload();
            }
        });
        // Added after the content, so it is drawn above it. While clickable, it keeps touches from
        // reaching the content.
        root.addView(loadStateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setLoadState(int state) {
        if (loadStateView != null) {
            // Does nothing before onCreateView has built the overlay.
            loadStateView.setState(state, null);
        }
    }

    public void setPageState(int state) {
        setLoadState(state);
    }

    /** Runs when the user taps the error overlay to retry. */
    public void onReload() {
    }

    /** The page became the visible one of its host. */
    public void onPageEnter() {
    }

    /** The page stopped being the visible one of its host. */
    public void onPageLeave() {
    }

    /** The page's name, for the logs. */
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    protected String getPageName() {
        return getFragmentTag();
    }

    protected boolean isTitleTransparent() {
        return true;
    }

    protected boolean shouldCloseOnBack() {
        return true;
    }
}
