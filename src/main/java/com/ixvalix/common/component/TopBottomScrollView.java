/*
 * A ScrollView that a list drives through setScroll, so the header moves at half the list's pace.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A header that scrolls with the list under it: the list sets its offset.
 */
public class TopBottomScrollView extends ScrollView {

    public TopBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the list: the header moves by half the list's offset. */
    public void setScroll(int y) {
        // Integer division rounds toward zero: an offset of 101 scrolls the header to 50.
        scrollTo(0, y / 2);
    }
}
