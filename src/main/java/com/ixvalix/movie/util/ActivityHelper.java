/*
 * Static follow-ups after a banner tap: reloading the user-activity data and closing screens on
 * the app's own stack.
 */
package com.ixvalix.movie.util;

import android.content.Context;

import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.login.ActivityStack;

/**
 * Follow-ups after a banner has led the user on.
 */
public class ActivityHelper {

    /** A banner may lead to a running user activity: the gift entry is loaded again. */
    public static void refresh(Context context) {
        // The callback is null, so nobody waits for or reads the result.
        DataManager.getInstance().getUserActivityManager().loadUserActivity(0, null);
    }

    /** The screens kept on the app's own stack (login, settings) are closed. */
    public static void clearStack(Context context) {
        ActivityStack.finishAll();
    }
}
