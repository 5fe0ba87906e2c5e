/*
 * Makes a cheap blur. It draws the drawable into a tiny square bitmap, then sets that bitmap as
 * the view's background with filtering on, so the stretch smooths it. Every public entry point
 * ends in setBlurBackground.
 */
package com.ixvalix.movie.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Sets a blurred copy of an image as a view's background.
 */
public class BlurHelper {

    /**
     * Blurs by drawing the image small and stretching it back; a larger radius draws it smaller.
     * The key names the image (its url).
     */
    public static void setBlurBackground(ImageView view, String key, Drawable drawable, int radius) {
        // Worked sizes: radius 25 gives 25/10 = 2, so 400/2 = 200 px. Radius 9 gives 0, raised to
        // 1, so 400 px. Radius 4000 gives 400/400 = 1, raised to 2 px. Both Math.max calls are
        // needed: the inner one avoids division by zero, and the outer one keeps the bitmap at
        // least 2 px.
        int size = Math.max(2, 400 / Math.max(1, radius / 10));
        Bitmap small = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // This sets the bounds of the drawable the caller passed in, and they stay changed after
        // the call returns.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(small));
        BitmapDrawable blurred = new BitmapDrawable(view.getResources(), small);
        // Filtering makes the upscale interpolate between pixels. That smoothing is the blur;
        // without it the image would just look blocky.
        blurred.setFilterBitmap(true);
        view.setBackground(blurred);
    }

    public static void blur(ImageView view, String key, Drawable drawable, int radius) {
        setBlurBackground(view, key, drawable, radius);
    }

    /** The sampling is the scale the image is drawn at before the blur; here the radius does both. */
    public static void blurWithSampling(ImageView view, String key, Drawable drawable, int radius, int sampling) {
        setBlurBackground(view, key, drawable, radius);
    }
}
