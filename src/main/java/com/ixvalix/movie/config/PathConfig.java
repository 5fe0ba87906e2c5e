/*
 * Builds three cache paths under the context's cache folder, once, at startup. The static fields
 * stay null until init runs, and only path strings are made here, so no folder or file exists yet.
 */
package com.ixvalix.movie.config;

import android.content.Context;

import java.io.File;

/**
 * The app's folders and files, set when the app starts (com.ixvalix.movie.AppConfig.PathConfig is
 * this holder too).
 */
public class PathConfig {

    /** Where the video proxy caches the splash advert's video. */
    public static String videoCacheDir;
    /** The file a cropped photo is written to. */
    public static String CROP_OUTPUT_PATH;
    /** The folder of the compressed photos of a topic being published. */
    public static String ALBUM_DIR;

    /**
     * A later call simply rebuilds the same strings.
     */
    public static void init(Context context) {
        videoCacheDir = new File(context.getCacheDir(), "video").getPath();
        CROP_OUTPUT_PATH = new File(context.getCacheDir(), "crop/crop.jpg").getPath();
        ALBUM_DIR = new File(context.getCacheDir(), "album").getPath();
    }
}
