/*
 * Helpers for start tests: sign in or out through AccountManager against the stub server, start
 * the app's initialisation, and advance the main looper in 500 ms steps until a condition holds or
 * a screen starts another. Every wait goes through TestSupport.idleUntil.
 */
package com.ixvalix.movie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.manager.AccountManager;
import com.ixvalix.movie.data.manager.DataManager;

import java.time.Duration;

/**
 * What the start tests do: sign in as a seeded user, let the clock run until a screen starts another.
 */
public final class StartScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private StartScreens() {
    }

    /** Signs in with the seeded phone (password abc123), or signs out for null. */
    public static void signIn(String mobile) {
        signIn(mobile, null);
    }

    /** Signs in with a WeChat open id; an unknown one gets a new account without a profile. */
    public static void signInWithOpenId(String openId) {
        signIn(null, openId);
    }

    /**
     * The account is always cleared first, so with neither mobile nor openId the result is signed
     * out.
     */
    private static void signIn(String mobile, String openId) {
        TestSupport.server();
        AccountManager accounts = DataManager.getInstance().getAccountManager();
        accounts.clearAccount();
        if (mobile == null && openId == null) {
            return;
        }
        final boolean[] done = new boolean[1];
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                done[0] = true;
            }

            @Override
            public void onFailure(LoadResult result) {
                // A failed login throws inside the callback, which fails the test wherever the
                // callback runs.
                throw new AssertionError(result.getMessage());
            }
        };
        if (mobile != null) {
            // The seeded password abc123 is fixed; only the phone number varies.
            accounts.loginByMobile(0, callback, mobile, "abc123");
        } else {
            accounts.loginByOpenId(0, callback, 2, openId, "token", null, null, null, 0, null, null);
        }
        // Waits until the success callback has set the flag.
        TestSupport.idleUntil(() -> done[0]);
    }

    /** Starts the app's initialisation (the ad SDK, the server's configuration) and waits until it is ready. */
    public static void initApp() {
        MovieApplication app = (MovieApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // ensureInitialized starts initialisation; whenReady then reports when it is complete,
        // even if that happens later.
        app.ensureInitialized();
        boolean[] ready = new boolean[1];
        app.whenReady(() -> ready[0] = true);
        TestSupport.idleUntil(() -> ready[0]);
    }

    /** Lets the main looper's clock run (for the screens' timers) until the condition holds. */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        TestSupport.idleUntil(() -> {
            // Each poll advances the main looper's clock by 500 ms before checking, so timers on
            // the screens fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Runs the clock until the activity starts another one, and returns its intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow, so it is kept in the array as
        // soon as it appears.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void assertStarts(Class<?> expected, Intent intent) {
        // On failure the message is the class name that was actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
    }
}
