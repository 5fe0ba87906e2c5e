/*
 * Plain public statics with defaults set when the class loads, so any code may overwrite them. The
 * device fields and the screen size are read once at that time and do not follow later changes.
 */
package com.ixvalix.common.utils;

import android.content.Context;

/**
 * Values about the app and the device, filled when the app starts.
 */
public class AppConfig {

    public static final String CHANNEL_OFFICIAL = "official";
    /** The build's channel: a drawable splash_bg_<channel> replaces the splash image. */
    public static String channel = CHANNEL_OFFICIAL;
    public static String appVersion = "1.0";
    /**
     * Stays 1 until startup code assigns the real density.
     */
    public static float density = 1f;
    /**
     * Stays 0 until something stores a value, for example the result of getStatusBarHeight.
     */
    public static int statusBarHeight;
    /** The screen's width and height in pixels. */
    public static int[] screenSizes = {
            android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels,
            android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels};
    /** Where a new account lives until its owner says otherwise. */
    public static String defaultProvince = "北京";
    /**
     * Set independently of defaultProvince.
     */
    public static String defaultCity = "北京";
    /** Shown when ten taps on the about screen's icon switch message vibration and sound. */
    public static String messageToggleTip = "消息提醒的震动和声音已切换";
    /** The web pages' version, after "?m=" in article addresses. */
    public static String urlMark = "1";
    /** What the app tells its web pages about the user and the device. */
    public static int uid;
    public static int userType;
    /**
     * Stays 1 until startup code assigns the real value.
     */
    public static int versionCode = 1;
    /** The version of the web pages' protocol that the app speaks (the "m" parameter). */
    public static int webVersionCode = 1;
    /**
     * Starts equal to channel but is a separate field, so assigning one leaves the other
     * unchanged.
     */
    public static String channelCode = CHANNEL_OFFICIAL;
    /**
     * Captured when the class loads; a later change of system language does not update it.
     */
    public static java.util.Locale locale = java.util.Locale.getDefault();
    /**
     * Empty until startup code fills it.
     */
    public static String deviceId = "";
    public static String manufacturer = android.os.Build.MANUFACTURER;
    public static String model = android.os.Build.MODEL;
    public static String sysVersion = android.os.Build.VERSION.RELEASE;

    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimension up by name; an id of 0 means not found, which gives 0. For
        // example, a 24dp bar at density 3 gives 72.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The user must tick the agreement box before signing in. */
    public static boolean isProtocolCheckRequired() {
        // Always true here.
        return true;
    }

    /**
     * The same answer under another name.
     */
    public static boolean isProtocolConsentRequired() {
        return isProtocolCheckRequired();
    }
}
