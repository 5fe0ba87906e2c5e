/*
 * An ImageView whose setParentMargin insets its content equally on all four sides.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A floating image entry (the gift) kept the given margin inside its parent.
 */
public class DragImageView extends ImageView {

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentMargin(int margin) {
        // Uses padding inside the view, so the view's own bounds and layout params stay the same.
        setPadding(margin, margin, margin, margin);
    }
}
