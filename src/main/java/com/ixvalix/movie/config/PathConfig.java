package com.ixvalix.movie.config;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, set when the app starts.
 */
public class PathConfig {

    /** Where the video proxy caches the splash advert's video. */
    public static String videoCacheDir;

    public static void init(Context context) {
        videoCacheDir = new File(context.getCacheDir(), "video").getPath();
    }
}
