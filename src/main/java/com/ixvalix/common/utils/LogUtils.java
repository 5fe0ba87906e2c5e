/*
 * log writes at info level and debug at debug level, both straight to Logcat under the caller's
 * tag.
 */
package com.ixvalix.common.utils;

import android.util.Log;

/**
 * The app's logger.
 */
public class LogUtils {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
