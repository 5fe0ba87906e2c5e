/*
 * Static helpers over Glide: each builds a request from Glide.with(context), configures it, and
 * ends with into, either an ImageView or a custom target. The callback variants call onLoadStart
 * synchronously before the request starts, then onLoadSuccess or onLoadFailed later from the
 * target. Loading into an ImageView ties the request to that view, so a new load into the same
 * view replaces the old one.
 */
package com.ixvalix.common.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads images from urls into views, through Glide.
 */
public class ImageLoader {

    public static void loadImage(Context context, ImageView view, String url) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).into(view);
    }

    public static void load(Context context, ImageView view, String url) {
        // The same as loadImage under another name.
        loadImage(context, view, url);
    }

    public static void loadGif(Context context, ImageView view, String url) {
        Glide.with(context).load(url).asGif().into(view);
    }

    /** Told how loading an image for other use than a view goes. */
    public interface ImageLoadCallback {
        void onLoadStart();

        void onLoadSuccess(String url, Drawable drawable);

        void onLoadFailed();
    }

    /** Shows the placeholder until the image is in, and when it fails. */
    public static void display(Context context, ImageView view, int placeholder, String url) {
        // The same resource serves as placeholder and error image, so a failed load leaves the
        // placeholder showing.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /** As display, with the corners rounded by radius dp. */
    public static void displayRounded(Context context, ImageView view, int placeholder, String url, int radius) {
        // Converts dp to pixels; for example, radius 8 at density 3 gives 24px.
        final float px = radius * context.getResources().getDisplayMetrics().density;
        // The outline reads the view's size each time it is asked, so the rounding follows
        // resizes.
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), px);
            }
        });
        // The rounding comes from clipping the view, so the placeholder is rounded too.
        view.setClipToOutline(true);
        display(context, view, placeholder, url);
    }

    /** Shows the placeholder until the image is in, and when it fails; the mask is drawn over it. */
    public static void loadImage(Context context, ImageView view, int placeholder, String url, int mask) {
        // The foreground is set before loading, so the mask covers the placeholder as well as the
        // image.
        view.setForeground(context.getResources().getDrawable(mask));
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadDrawable(Context context, final String url, final ImageLoadCallback callback) {
        callback.onLoadStart();
        // SimpleTarget has no view, so nothing cancels this request except the context's
        // lifecycle.
        Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // The url is passed back so that one callback shared by several loads can tell
                // which one finished.
                callback.onLoadSuccess(url, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.onLoadFailed();
            }
        });
    }

    /**
     * The same as the masked loadImage under another name.
     */
    public static void loadMaskImage(Context context, ImageView view, int placeholder, String url, int mask) {
        loadImage(context, view, placeholder, url, mask);
    }

    /** Plays the GIF in the view and tells the callback the GifDrawable once it is in. */
    public static void loadGif(Context context, final ImageView view, final String url, final ImageLoadCallback callback) {
        callback.onLoadStart();
        // Extending ImageViewTarget keeps the view's sizing and request clearing, while
        // setResource is taken over here.
        Glide.with(context).load(url).asGif().into(new com.bumptech.glide.request.target.ImageViewTarget<
                com.bumptech.glide.load.resource.gif.GifDrawable>(view) {
            @Override
            protected void setResource(com.bumptech.glide.load.resource.gif.GifDrawable resource) {
                view.setImageDrawable(resource);
                // The view is set even with null, but success is reported only when there is a
                // drawable.
                if (resource != null) {
                    // Started here so that the GIF plays in this custom target.
                    resource.start();
                    callback.onLoadSuccess(url, resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.onLoadFailed();
            }
        });
    }
}
