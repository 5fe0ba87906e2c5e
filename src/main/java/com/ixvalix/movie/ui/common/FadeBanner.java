/*
 * A ViewFlipper that cycles its children with the platform fade-in and fade-out animations. start
 * and stop wrap the flipping, and release also removes every child.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A banner whose pages take turns, each fading into the next while it runs.
 */
public class FadeBanner extends ViewFlipper {

    public FadeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    public void start() {
        startFlipping();
    }

    public void stop() {
        stopFlipping();
    }

    public void release() {
        // Stops first, so no flip is pending while the children are removed.
        stopFlipping();
        removeAllViews();
    }
}
