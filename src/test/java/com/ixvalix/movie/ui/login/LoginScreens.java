package com.ixvalix.movie.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.AppApi;

/**
 * What the login tests do on a screen: type, tick, click, wait for the reply.
 */
final class LoginScreens {

    private LoginScreens() {
    }

    /** The stand-in server's app API; the test starts signed out. */
    static AppApi start() {
        AppApi api = TestSupport.server().app;
        DataManager.getInstance().getAccountManager().clearAccount();
        return api;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void consent(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.user_protocol_checkbox)).setChecked(true);
    }

    /** Waits until the load-state overlay over the screen's content is gone. */
    static void awaitReply(Activity activity) {
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TestSupport.idleUntil(() -> root.getChildAt(1).getVisibility() != View.VISIBLE);
    }

    /** Waits for the screen to start another one, and returns its intent. */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
