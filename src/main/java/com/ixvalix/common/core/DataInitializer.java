/*
 * A singleton registry of open BaseActivity screens. Screens add and remove themselves. Both
 * night-mode callbacks take the same path, calling each screen's applyNightMode, so the screens
 * decide what on or off means.
 */
package com.ixvalix.common.core;

import com.ixvalix.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens in step with app-wide display settings: turning eye-care mode on or off
 * re-applies it to each open screen.
 */
public class DataInitializer {

    private static final DataInitializer INSTANCE = new DataInitializer();
    /**
     * The list holds strong references, so a screen stays held until removeScreen is called for
     * it.
     */
    private final List<BaseActivity> screens = new ArrayList<>();

    public static DataInitializer getInstance() {
        return INSTANCE;
    }

    public void addScreen(BaseActivity screen) {
        // Duplicates are kept: a screen added twice is applied twice, and one remove drops one
        // entry.
        screens.add(screen);
    }

    public void removeScreen(BaseActivity screen) {
        screens.remove(screen);
    }

    public void onNightModeEnabled() {
        applyNightMode();
    }

    public void onNightModeDisabled() {
        applyNightMode();
    }

    private void applyNightMode() {
        // Iterating over a copy lets a screen add or remove itself inside applyNightMode without a
        // ConcurrentModificationException.
        for (BaseActivity screen : new ArrayList<>(screens)) {
            screen.applyNightMode();
        }
    }
}
