/*
 * An ImageView whose setForegroundEnable either lays a translucent colour foreground over the
 * image or removes it.
 */
package com.ixvalix.movie.ui.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with an optional dark foreground over it (for the poster on the blurred header).
 */
public class DSImageView extends ImageView {

    public DSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundEnable(boolean enable) {
        // Makes a new ColorDrawable on each enable; passing null clears the foreground.
        setForeground(enable ? new ColorDrawable(0x1A000000) : null);
    }
}
