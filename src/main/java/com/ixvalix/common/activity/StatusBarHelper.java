/*
 * Static helpers for an activity's status bar. init and setupStatusBar both call apply, which only
 * sets the colour to black.
 */
package com.ixvalix.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and lays the content out beneath it.
 */
public class StatusBarHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared. The two layout flags let the content extend under the
        // bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }

    /** The default look: a dark status bar above the content. */
    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    public static void init(Activity activity) {
        apply(activity);
    }

    public static void setupStatusBar(Activity activity) {
        apply(activity);
    }
}
