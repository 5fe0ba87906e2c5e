/*
 * A single place to open the app's private SharedPreferences files by name. Most getters are
 * aliases of the default file; only getSecondary and getSystemSettings open separate files.
 */
package com.ixvalix.movie.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences files: "common_sp" is the default one, "secondary_sp" holds what
 * the launch screen remembers.
 */
public class AppPreferences {

    public static final String DEFAULT = "common_sp";

    public static SharedPreferences getDefault(Context context) {
        return getByName(context, DEFAULT);
    }

    public static SharedPreferences getByName(Context context, String name) {
        // MODE_PRIVATE keeps the file for this app only. The Context returns the same instance for
        // the same name, so every alias shares one object.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefault(context);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getByName(context, name);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getDefault(context);
    }

    /** The user's settings: they live in the default file. */
    public static SharedPreferences getSettings(Context context) {
        // Settings share the default file, so their keys live beside other default-file keys, such
        // as FirstRunChecker's.
        return getDefault(context);
    }

    public static SharedPreferences getSecondary(Context context) {
        return getByName(context, "secondary_sp");
    }

    /** The system settings: message vibration and sound, the runtime debug mode. */
    public static SharedPreferences getSystemSettings(Context context) {
        return getByName(context, "system_settings");
    }
}
