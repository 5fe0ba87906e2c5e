/*
 * Every time the screen opens, it writes false under "UserEditActivity.UserMark" in the settings
 * preferences. apply writes in the background, so onCreate does not wait on disk.
 */
package com.ixvalix.movie.ui.user;

import android.os.Bundle;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.movie.data.prefs.AppPreferences;

/**
 * The profile editor that settings opens; once seen, settings no longer marks it with a red dot.
 */
public class UserEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.getSettings(this).edit().putBoolean("UserEditActivity.UserMark", false).apply();
    }
}
