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

    @Override
    public void setContentView(View view) {
        titleBar = new ActionTitleBar(this);
        titleBar.setTitle(getTitle());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopBarHeight()));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    protected int getTopBarHeight() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public ActionTitleBar getTitleBar() {
        return titleBar;
    }
}
