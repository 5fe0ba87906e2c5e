/*
 * Gives three names for one action: showLogin and toLogin both pass straight to startLogin.
 */
package com.ixvalix.movie.data.account.login;

import android.content.Context;
import android.content.Intent;

import com.ixvalix.movie.ui.login.LoginActivity;

/**
 * Opens the login screen for a visitor who tapped something that needs an account.
 */
public class LoginNavigator {

    /**
     * The intent sets no new-task flag, so the context passed in should be an activity.
     */
    public static void startLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void showLogin(Context context) {
        startLogin(context);
    }

    public static void toLogin(Context context) {
        startLogin(context);
    }
}
