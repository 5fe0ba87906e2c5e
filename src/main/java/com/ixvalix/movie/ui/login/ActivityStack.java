/*
 * Keeps a static list of open activities so they can be finished together. It also carries
 * one-shot flags and a pending push message, which returnToMain hands to MainActivity as intent
 * extras. Screens add themselves with pushActivity and leave with popActivity. finishAll closes
 * every listed activity and drops the list, and pushActivity recreates the list on its next use.
 */
package com.ixvalix.movie.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.ui.main.MainActivity;

import java.util.ArrayList;

public class ActivityStack {

    /**
     * returnToMain consumes each flag and pendingPushMessage: it copies the value into the
     * MainActivity intent and then resets it, so the value reaches only one launch.
     */
    public static boolean registerSuccess;
    public static boolean loginSuccess;
    public static boolean sessionRestored;
    public static MessageNotifyInfo pendingPushMessage;
    public static boolean pushSettingRequested;
    private static ArrayList<Activity> activities;

    public static void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(activity);
    }

    public static void popActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
            // The activity is finished only while the list exists; after finishAll and before the
            // next push, this method does nothing.
            activity.finish();
        }
    }

    public static void finishAll() {
        if (activities != null) {
            int size = activities.size();
            for (int i = 0; i < size; ++i) {
                activities.get(i).finish();
            }
            activities.clear();
            activities = null;
        }
    }

    public static void returnToMain(Activity activity) {
        if (activity != null) {
            Activity parentActivity = ((MovieApplication) activity.getApplication()).getCurrentActivity();
            // When the application reports a current activity, no MainActivity is started and the
            // pending flags stay set; only the listed activities are finished.
            if (parentActivity != null) {
                finishAll();
            } else {
                Intent mainPage = new Intent(activity, MainActivity.class);
                if (registerSuccess) {
                    mainPage.putExtra("register", true);
                    registerSuccess = false;
                }
                if (ActivityStack.loginSuccess) {
                    mainPage.putExtra("login", true);
                    ActivityStack.loginSuccess = false;
                }
                if (sessionRestored) {
                    mainPage.putExtra("session", true);
                    sessionRestored = false;
                }
                if (pendingPushMessage != null) {
                    mainPage.putExtra("MyPushReceiverNotifyKey", pendingPushMessage.toJson());
                    pendingPushMessage = null;
                }
                if (pushSettingRequested) {
                    mainPage.putExtra("pushSetting", true);
                    pushSettingRequested = false;
                }
                // MainActivity is started before finishAll, so the launch uses the caller while it
                // is still alive; the caller is finished too if it was pushed.
                activity.startActivity(mainPage);
                finishAll();
            }
        }
    }

    public static void enterMain(Activity activity) {
        returnToMain(activity);
    }
}
