package com.ixvalix.movie.data.manager;

import android.content.Context;
import android.util.Log;

/**
 * Records the user's events for analytics (here, in the log).
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void track(Context context, String event) {
        onEvent(context, event);
    }

    public static void onEventWithParam(Context context, String event, String key, String value) {
        Log.i(TAG, event + " " + key + "=" + value);
    }

    public static void trackWithParam(Context context, String event, String key, String value) {
        onEventWithParam(context, event, key, value);
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void trackEvent(Context context, String event, String key, String value) {
        trackWithParam(context, event, key, value);
    }
}
