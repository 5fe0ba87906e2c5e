/*
 * Wraps every page in a vertical layout with an ActionTitleBar on top, then passes it to
 * BaseNetActivity.setContentView. That method lays the load-state overlay over it, starting
 * getTopBarHeight pixels down, so the bar stays visible and usable while loading or on error. The
 * bar's text follows the activity title through onTitleChanged.
 */
package com.ixvalix.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvalix.common.component.ActionTitleBar;

/**
 * A network screen with a title bar over its content; the load-state overlay leaves the bar free.
 */
public class BaseActionBarNetActivity extends BaseNetActivity {

    private ActionTitleBar titleBar;

    /** The content under the title bar. */
    protected View contentView;

    @Override
    public void setContentView(View view) {
        titleBar = new ActionTitleBar(this);
        titleBar.setTitle(getTitle());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar's height is getTopBarHeight, the same value the overlay uses as its top margin,
        // so the two line up. For example, 48 at density 3 gives 144 px.
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopBarHeight()));
        if (getContainerLayoutId() != 0) {
            // Inflated with root only to get its layout params, and not attached to it. The page
            // becomes the container's first child, ahead of any views the layout already holds.
            ViewGroup container = (ViewGroup) getLayoutInflater().inflate(getContainerLayoutId(), root, false);
            container.addView(view, 0);
            view = container;
        }
        if (hasTitleBarShadow()) {
            titleBar.setElevation(4 * getResources().getDisplayMetrics().density);
        }
        contentView = view;
        // Height 0 with weight 1 gives the content all the height below the bar.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /** The outer layout (0: none) that the page is put into, under the title bar. */
    protected int getContainerLayoutId() {
        return 0;
    }

    protected boolean hasTitleBarShadow() {
        return true;
    }

    @Override
    protected int getTopBarHeight() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleBar is null until setContentView has run, and the title can change before that.
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public ActionTitleBar getTitleBar() {
        return titleBar;
    }
}
