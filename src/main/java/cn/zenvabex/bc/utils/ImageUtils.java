/*
 * Fetches ad images through MediaManager's cache and shows them in views. show first downloads on
 * a background thread, a step that is skipped when the file is already cached. It then decodes the
 * cached file and posts the bitmap to the given handler. A failed download just means no image is
 * set. The context parameters are never used.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.zenvabex.bc.manager.MediaManager;

import java.io.File;

/**
 * Ad images, kept in the media cache.
 */
public class ImageUtils {

    /** Downloads the image into the cache on the calling thread, unless it is there already. */
    public static void loadImage(Context context, String url) {
        MediaManager manager = new MediaManager();
        manager.setMediaPath(url);
        // This blocks on network I/O, so it must not run on the main thread.
        manager.saveMediaSubThread();
    }

    /** A new bitmap of the cached image, or null when it is not cached. */
    public static Bitmap adIsExist(Context context, String url) {
        MediaManager manager = new MediaManager();
        manager.setMediaPath(url);
        String path = manager.getLocalPath();
        if (StringUtils.getInstance().isNullOrEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // The file is decoded at full size, with no sampling; the result is null if the file
        // cannot be decoded as an image.
        return BitmapFactory.decodeFile(path);
    }

    public static void setImage(Context context, String url, ImageView imageView, int width, int height) {
        // The width and height are ignored. The main-looper handler makes the final setImageBitmap
        // run on the UI thread.
        show(context, url, new Handler(Looper.getMainLooper()), imageView);
    }

    /** Loads the image in the background and shows it through the handler. */
    public static void show(final Context context, final String url, final Handler handler, final ImageView imageView) {
        if (StringUtils.getInstance().isNullOrEmpty(url) || imageView == null) {
            return;
        }
        // This starts a new thread per call. Calls made in quick succession for one ImageView may
        // finish in any order, so the last image posted wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadImage(context, url);
                final Bitmap bitmap = adIsExist(context, url);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
