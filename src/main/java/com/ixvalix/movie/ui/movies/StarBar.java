/*
 * Draws five discs in a row, grey underneath and filled orange for the points. Each disc covers
 * two points, and an odd point fills the left half of its disc when halves are allowed.
 * getRatingText maps points to one of five words, two points to each.
 */
package com.ixvalix.movie.ui.movies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars for a rating of 1-10 points, two points a star; a half star shows an odd point.
 */
public class StarBar extends View {

    private static final String[] RATING_TEXTS = {"很差", "较差", "还行", "推荐", "力荐"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int point;
    private boolean showHalf;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The word for a rating of 1-10 points, empty for none. */
    public static String getRatingText(int point) {
        if (point < 1) {
            return "";
        }
        // Points above 10 count as 10, and each pair then shares a word: 7 gives index 3, and 10
        // gives index 4.
        return RATING_TEXTS[(Math.min(point, 10) - 1) / 2];
    }

    /** Shows the rating; with showHalf an odd point draws a half star, else it rounds up. */
    public void setRating(int point, int starSpacing, boolean showHalf) {
        this.point = point;
        this.showHalf = showHalf;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each disc gets a square whose side is the smaller of the height and a fifth of the
        // width, and fills 80% of it.
        float size = Math.min(getHeight(), getWidth() / 5f);
        float radius = size / 2 * 0.8f;
        // Counts in half discs. With showHalf, 7 points stay 7, giving three full discs and a
        // half; without it, 7 rounds up to 8, four full discs.
        int halves = showHalf ? point : (point + 1) / 2 * 2;
        for (int i = 0; i < 5; i++) {
            float cx = size * i + size / 2;
            float cy = getHeight() / 2f;
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.rgb(255, 170, 0));
            if (halves >= i * 2 + 2) {
                canvas.drawCircle(cx, cy, radius, paint);
            } else if (halves == i * 2 + 1) {
                // Starts at the bottom and sweeps 180 degrees clockwise, so the left half is
                // filled.
                canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 90, 180, true, paint);
            }
        }
    }

    /** Shows the rating as stars, rounding an odd point up. */
    public void setStar(int point) {
        setRating(point, 0, false);
    }

    /** The text shown with the stars (as the view's description). */
    public void setScoreText(String text) {
        setContentDescription(text);
    }

    public static String getStarDesc(int point) {
        return getRatingText(point);
    }
}
