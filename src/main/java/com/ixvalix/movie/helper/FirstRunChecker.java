/*
 * Records in the default preferences whether the app has launched before and, per key, whether a
 * guide has been shown. init must run first, because every other method reads the static fields it
 * sets. All the first-run methods return the same flag.
 */
package com.ixvalix.movie.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalix.movie.data.prefs.AppPreferences;

/**
 * Tells whether this is the first run of the app after its install.
 */
public class FirstRunChecker {

    private static final String KEY_LAUNCHED = "FirstRunChecker.launched";

    private static final String KEY_GUIDE = "FirstRunChecker.guide.";

    private static boolean firstRun;
    private static SharedPreferences preferences;

    /** Called once when the app starts: the first run is the one that finds no earlier launch. */
    public static void init(Context context) {
        preferences = AppPreferences.getDefault(context);
        // A missing key reads as false, so a fresh install is the first run. The key is written at
        // once, so the next process start sees it, while firstRun stays true for the rest of this
        // process.
        firstRun = !preferences.getBoolean(KEY_LAUNCHED, false);
        if (firstRun) {
            preferences.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    /** One-off guide tips are shown only on the first run. */
    public static boolean isGuideEnabled() {
        return firstRun;
    }

    public static boolean isTipsEnabled() {
        return isGuideEnabled();
    }

    /** A user of the first run is new: the article page shows its tips to them. */
    public static boolean isNewUser() {
        return firstRun;
    }

    public static boolean isFirstTime(String key) {
        return shouldShowGuide(key);
    }

    /** True the first time it is asked for the key, then false. */
    public static boolean shouldShowGuide(String key) {
        // Unlike the first-run flags, this works per key on any run. The key "x" is stored as
        // "FirstRunChecker.guide.x", and the mark is written before returning true, so it holds
        // even if the guide is never shown.
        if (preferences.getBoolean(KEY_GUIDE + key, false)) {
            return false;
        }
        preferences.edit().putBoolean(KEY_GUIDE + key, true).apply();
        return true;
    }
}
