/*
 * A TextView that, once startScroll is called, changes its text every INTERVAL, moving through the
 * texts given to setData and wrapping to the first after the last. The next runnable posts itself
 * again for as long as scrolling is true. stopScroll clears the flag and removes any pending post.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The ticker of a movie's recent marks: shows one text after another while it scrolls.
 */
public class MovieCommentFloatView extends TextView {

    /**
     * Milliseconds between text changes.
     */
    private static final long INTERVAL = 3000;

    private String[] texts = new String[0];
    private int current;
    private boolean scrolling;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With zero or one text there is nothing to rotate, so the loop ends without posting
            // again.
            if (scrolling && texts.length > 1) {
                // Wraps around. With three texts, for example, the order is 0, 1, 2, 0.
                current = (current + 1) % texts.length;
                setText(texts[current]);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public MovieCommentFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The avatars and texts of the marks of the movie. */
    public void setData(int movieId, String[] avatars, String[] texts) {
        this.texts = texts;
        // Resets to the first text, so the next tick shows the second one.
        current = 0;
        setText(texts.length > 0 ? texts[0] : "");
    }

    public void startScroll() {
        // The guard stops a second call from posting a second runnable, which would run two loops
        // at once.
        if (!scrolling) {
            scrolling = true;
            postDelayed(next, INTERVAL);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(next);
    }
}
