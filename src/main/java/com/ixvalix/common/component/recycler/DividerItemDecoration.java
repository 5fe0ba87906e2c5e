/*
 * Reserves a strip of the given height below every item of a RecyclerView and fills it with one
 * colour, shortened by the left and right insets. Only the height, colour and insets are stored.
 */
package com.ixvalix.common.component.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour under each item of a vertical list, inset left and right.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final int left;
    private final int right;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int height, int color, int left, int right,
                                 int top, int bottom) {
        this.height = height;
        this.left = left;
        this.right = right;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one too, gets height px of space below it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn inside the reserved strip, from each child's bottom down by height px, left +
            // child left to child right - right.
            canvas.drawRect(child.getLeft() + left, child.getBottom(), child.getRight() - right,
                    child.getBottom() + height, paint);
        }
    }
}
