/*
 * Makes a ListView measure itself at the full height of all its rows, so an outer scrolling
 * container does the scrolling instead.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the height of all its rows, for a list inside a scrolling page.
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets ListView measure every row; shifting right by 2 keeps the
        // size inside the bits a MeasureSpec has left beside its 2-bit mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
