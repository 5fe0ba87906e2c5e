/*
 * On touch, stops the parent from taking the gesture while the view can scroll either way, and
 * lets the parent take it again when the gesture ends.
 */
package com.ixvalix.movie.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a scrolling text field scroll its own text inside a scrolling page: while the field can
 * scroll, the page doesn't take the gesture.
 */
public class TopicContentTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A field whose text fits can't scroll, so it leaves the parent alone.
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            // UP and CANCEL end the gesture and pass false, which lets the parent intercept again.
            // All other actions block it.
            v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        // Returns false, so the view still handles the touch and scrolls its text.
        return false;
    }
}
