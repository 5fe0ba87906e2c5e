/*
 * Draws count dots in one row, centred horizontally, using one drawable for ordinary dots and
 * another for the current one. The setters that change the row's size request a new layout, while
 * setCurrent only redraws. The measured size comes only from the normal drawable's intrinsic size
 * and the offset between dots.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots: count dots, the current one drawn selected.
 */
public class IndicatorView extends View {

    private Drawable normal;
    private Drawable selected;
    /**
     * Gap in pixels between neighbouring dots.
     */
    private int offset;
    private int count;
    private int current;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorDrawables(Drawable normal, Drawable selected) {
        this.normal = normal;
        this.selected = selected;
        requestLayout();
    }

    public void setOffsets(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    public void setCurrent(int current) {
        this.current = current;
        // Moving the selection leaves the size as it was, so a redraw is enough.
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (normal != null && count > 0) {
            // Example: 3 dots 10 px wide with a 5 px gap need 3·10 + 2·5 = 40 px; with no drawable
            // or no dots the wish is 0 by 0.
            width = count * normal.getIntrinsicWidth() + (count - 1) * offset;
            height = normal.getIntrinsicHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both drawables must be set; only the normal one's size is used for the layout of every
        // dot.
        if (normal == null || selected == null) {
            return;
        }
        int w = normal.getIntrinsicWidth();
        int h = normal.getIntrinsicHeight();
        // Centres the row: a 100 px view holding 40 px of dots starts at 30.
        int left = (getWidth() - (count * w + (count - 1) * offset)) / 2;
        for (int i = 0; i < count; i++) {
            // A current value outside 0..count-1 leaves every dot drawn as normal.
            Drawable dot = i == current ? selected : normal;
            dot.setBounds(left, 0, left + w, h);
            dot.draw(canvas);
            left += w + offset;
        }
    }
}
