/*
 * Forwards to UserManager.syncState through the DataManager singleton, so a resume reloads unread
 * messages, new follow posts and the gift activity.
 */
package com.ixvalix.movie.helper;

import android.app.Activity;

import com.ixvalix.movie.data.manager.DataManager;

/**
 * Run when the main screen comes back: refreshes what changed on the server meanwhile.
 */
public class ResumeChecker {

    public static void check(Activity activity) {
        DataManager.getInstance().getUserManager().syncState();
    }
}
