/*
 * Lays the text out with a StaticLayout, using the view's own paint, to get the size it would take
 * in that view.
 */
package com.ixvalix.movie.helper;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Measures text as a TextView would lay it out.
 */
public class TextMeasureUtils {

    /** The {width, height} in pixels of the text in the view's paint, wrapped at width, at most maxLines lines. */
    public static int[] measure(TextView view, String text, int width, int maxLines) {
        // Null text or a width of zero or less returns {0, 0} instead of building a layout.
        if (text == null || width <= 0) {
            return new int[]{0, 0};
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setMaxLines(maxLines)
                .build();
        int lineWidth = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Reports the widest line rounded up, not the wrap width. Short text in a 500 px box
            // reports only its own width, and anything beyond maxLines is left out of the height.
            lineWidth = Math.max(lineWidth, (int) Math.ceil(layout.getLineWidth(i)));
        }
        return new int[]{lineWidth, layout.getHeight()};
    }
}
