/*
 * Reads the status bar height once, when the class loads, from the system's own resources instead
 * of an app context.
 */
package com.ixvalix.common.utils;

import android.content.res.Resources;

/**
 * Screen metrics, read from the system resources.
 */
public class ScreenUtils {

    /** The status bar height in pixels (0 when the system names none). */
    public static int statusBarHeight = readStatusBarHeight();

    /**
     * Looks the platform dimension up by name; an id of 0 means not found, which gives 0.
     */
    private static int readStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
