package com.ixvalix.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of every screen: a FragmentActivity with the hooks the screens override.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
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
