/*
 * Screen actions shared by the login tests, each driving Robolectric's main looper. start pauses
 * frame callbacks, clears the account and returns the server's app API. Call it first, since the
 * other helpers rely on the paused Choreographer. click and await move the looper's clock 10 ms at
 * a time. awaitReply and awaitStarted are await with a condition on one activity.
 */
package com.ixvalix.movie.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.AppApi;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the login tests do on a screen: type, tick, click, wait for the reply.
 */
final class LoginScreens {

    private LoginScreens() {
    }

    /**
     * The stand-in server's app API; the test starts signed out. Frames run only as the clock
     * moves, so the entry screen's endless tip animation cannot keep the looper busy.
     */
    static AppApi start() {
        // Choreographer pausing is static state, so frames stay paused for everything the test
        // does after start.
        ShadowChoreographer.setPaused(true);
        AppApi api = TestSupport.server().app;
        DataManager.getInstance().getAccountManager().clearAccount();
        return api;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A direct performClick only queues work; moving the clock 10 ms runs what the click
        // posted, including short delays, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static void consent(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.user_protocol_checkbox)).setChecked(true);
    }

    /** Runs the main looper ten milliseconds at a time until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that already holds returns
        // without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of returning early, so await never returns
                // while the condition is still false.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the load-state overlay over the screen's content is gone. */
    static void awaitReply(Activity activity) {
        // This relies on the layout shape: the content view's first child is a ViewGroup whose
        // child at index 1 is the overlay. The root is read once, before waiting.
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> root.getChildAt(1).getVisibility() != View.VISIBLE);
    }

    /** Waits for the screen to start another one, and returns its intent. */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a one-element array keeps it
        // for the caller; a second call would see the next start, not this one.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static String className(Intent intent) {
        // getComponent is null for an intent with no explicit component, which makes this throw.
        return intent.getComponent().getClassName();
    }
}
