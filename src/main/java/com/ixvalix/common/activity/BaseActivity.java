/*
 * Every screen adds itself to DataInitializer in onCreate and removes itself in onDestroy. The
 * eye-care tint is applied again on every resume, so a change of the setting shows when the user
 * returns to a screen. Subclasses turn full screen and the other options on or off by overriding
 * the boolean hooks.
 */
package com.ixvalix.common.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.ixvalix.common.core.DataInitializer;
import com.ixvalix.movie.data.prefs.AppPreferences;

/**
 * Base of every screen: a FragmentActivity with the hooks the screens override.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFullScreen is read only here, once per creation, so changing its answer later has no
        // effect on this window.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        DataInitializer.getInstance().addScreen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyNightMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataInitializer.getInstance().removeScreen(this);
    }

    /** Eye-care mode (a setting): a warm tint over the screen while it is on. */
    public void applyNightMode() {
        boolean on = AppPreferences.getSettings(this).getBoolean("BaseActivity.NightDayChangedKey", false);
        // Set as the decor view's foreground, the tint lies over every view of the window; null
        // removes it when the setting is off.
        getWindow().getDecorView().setForeground(on ? new ColorDrawable(0x33FF9800) : null);
    }

    /** Full screen hides the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isPrimaryOptionEnabled() {
        return true;
    }

    protected boolean isSecondaryOptionEnabled() {
        return true;
    }
}
