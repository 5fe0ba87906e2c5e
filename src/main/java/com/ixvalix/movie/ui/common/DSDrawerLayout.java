/*
 * A DrawerLayout whose touch interception can be switched off with setTouchHorizontal.
 * Interception is on by default.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A drawer layout whose horizontal swipes can be turned off (while the comment input is open).
 */
public class DSDrawerLayout extends DrawerLayout {

    private boolean touchHorizontal = true;

    public DSDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchHorizontal(boolean touchHorizontal) {
        this.touchHorizontal = touchHorizontal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so the drawer never looks at the event while interception is off.
        // Touches then go straight to the children, and the drawer does not intercept drags.
        return touchHorizontal && super.onInterceptTouchEvent(ev);
    }
}
