/*
 * Logs analytics events to the Android log at info level under one tag, so nothing is sent
 * anywhere else. Every method takes a Context but never reads it. The many entry points are
 * aliases that funnel into three formatters: a plain event, an event with one key=value pair, and
 * an event with key and value arrays. The timed variants append the duration to the event name
 * before handing it to those formatters, so onTimedEventWithParam(ctx, "play", "id", "7", 120)
 * logs "play 120ms id=7".
 */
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

    /** An event with the time it lasted, in milliseconds. */
    public static void onEventDuration(Context context, String event, int duration) {
        // The duration is simply appended after the name, so ("load", 350) logs "load 350ms".
        Log.i(TAG, event + " " + duration + "ms");
    }

    public static void onEventDuration(Context context, String event, String key, String value, int duration) {
        // This overload routes through onTimedEventWithParam, so the duration sits between the
        // event and the pair, as in "ev 350ms k=v".
        onTimedEventWithParam(context, event, key, value, duration);
    }

    public static void track(Context context, String event) {
        onEvent(context, event);
    }

    public static void onEventWithParam(Context context, String event, String key, String value) {
        // String concatenation writes a null key or value as "null" instead of throwing.
        Log.i(TAG, event + " " + key + "=" + value);
    }

    public static void onEventWithParams(Context context, String event, String[] keys, String[] values) {
        // The arrays are printed whole rather than paired, so keys [a, b] and values [1, 2] log
        // "ev [a, b]=[1, 2]". Their lengths are not checked against each other.
        Log.i(TAG, event + " " + java.util.Arrays.toString(keys) + "=" + java.util.Arrays.toString(values));
    }

    public static void onTimedEventWithParam(Context context, String event, String key, String value, int duration) {
        // The duration is folded into the event name here, so the key=value pair always follows
        // it.
        onEventWithParam(context, event + " " + duration + "ms", key, value);
    }

    public static void onTimedEventWithParams(Context context, String event, String[] keys, String[] values, int duration) {
        onEventWithParams(context, event + " " + duration + "ms", keys, values);
    }

    public static void trackWithParam(Context context, String event, String key, String value) {
        onEventWithParam(context, event, key, value);
    }

    public static void onEventValue(Context context, String event, String key, String value) {
        onEventWithParam(context, event, key, value);
    }

    public static void onEventValues(Context context, String event, String[] keys, String[] values) {
        onEventWithParams(context, event, keys, values);
    }

    public static void onEventValuesDuration(Context context, String event, String[] keys, String[] values, int duration) {
        onTimedEventWithParams(context, event, keys, values, duration);
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void trackEvent(Context context, String event, String key, String value) {
        trackWithParam(context, event, key, value);
    }
}
