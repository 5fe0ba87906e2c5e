package com.ixvalix.movie.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalix.movie.data.prefs.AppPreferences;

/**
 * Tells whether this is the first run of the app after its install.
 */
public class FirstRunChecker {

    private static final String KEY_LAUNCHED = "FirstRunChecker.launched";

    private static boolean firstRun;

    /** Called once when the app starts: the first run is the one that finds no earlier launch. */
    public static void init(Context context) {
        SharedPreferences preferences = AppPreferences.getDefault(context);
        firstRun = !preferences.getBoolean(KEY_LAUNCHED, false);
        if (firstRun) {
            preferences.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
    }

    public static boolean isFirstRun() {
        return firstRun;
    }
}
