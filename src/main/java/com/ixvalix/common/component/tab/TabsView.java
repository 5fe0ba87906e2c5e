/*
 * Lays out the tabs made by a TabsAdapter at equal widths and draws a 2 dp underline under the
 * current one. setAdapter rebuilds every tab and applies the stored current tab again, and
 * setCurrentTab recolours the tabs through the adapter and redraws. Taps only tell the
 * TabClickListener; the selection changes only when setCurrentTab is called.
 */
package com.ixvalix.common.component.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs made by a TabsAdapter, the current one underlined; a tap tells the TabClickListener.
 */
public class TabsView extends LinearLayout {

    private TabsAdapter adapter;
    private TabClickListener tabClickListener;
    private final Paint underLine = new Paint();
    private int currentTab;

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the underline would never be drawn.
        setWillNotDraw(false);
    }

    public void setAdapter(TabsAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // The adapter must not be null, and setCurrentTab also relies on it.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.createView(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the new tabs for the current tab kept from before.
        setCurrentTab(currentTab);
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setUnderLineColor(int color) {
        underLine.setColor(color);
        invalidate();
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            adapter.setSelected(getChildAt(i), i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For an index with no tab, getChildAt returns null and no underline is drawn.
        View tab = getChildAt(currentTab);
        if (tab != null) {
            // The line is 2 dp tall, along the bottom edge of the whole row, spanning the tab's
            // own left and right.
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), underLine);
        }
    }
}
