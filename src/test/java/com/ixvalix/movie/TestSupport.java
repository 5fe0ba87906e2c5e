/*
 * Shared test helpers: the StubServer instance, two bounded waits that pump Robolectric's main
 * looper, and a depth-first search of a view tree. idleUntil is the base loop. It idles the
 * looper, checks the condition, then sleeps so other threads can post their results.
 * idleUntilAnswered uses the same loop, reading through reflection the list named pending in the
 * ApiClient that the DataManager singleton holds, and stops once the given callback has left that
 * list. findText is find with a TextView text-prefix test.
 */
package com.ixvalix.movie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.movie.data.manager.ApiClient;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared by the tests: the stand-in server, started once per JVM, a bounded wait for replies, and a text
 * looked up on screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, so idling that advances
        // simulated time does not use it up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so a condition met by tasks already queued returns on
            // the first pass without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms sleep gives threads off the main looper time to post their replies
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and ends the wait at once, without
                // checking the condition again.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main looper until every reply to the callback (a screen) has come in, so that none comes late
     * over what a test does next or reaches a screen opened next.
     */
    public static void idleUntilAnswered(Object callback) {
        idleUntil(() -> {
            try {
                // Both fields are looked up by name on every poll, so renaming apiClient or
                // pending makes each poll throw, and that reaches the test as the AssertionError
                // below.
                Field client = DataManager.class.getDeclaredField("apiClient");
                Field pending = ApiClient.class.getDeclaredField("pending");
                client.setAccessible(true);
                pending.setAccessible(true);
                // The list is read fresh on each poll, so the current DataManager instance and its
                // current client are the ones checked.
                List<?> waiting = (List<?>) pending.get(client.get(DataManager.getInstance()));
                // contains runs while holding the list's own monitor, so it does not overlap
                // changes that other code makes to the list under that same lock.
                synchronized (waiting) {
                    return !waiting.contains(callback);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The first TextView in the view's tree whose text starts with the given text, or null. */
    public static View findText(View view, String text) {
        // The match is a prefix test on the text as a String; for example, "3" matches a TextView
        // showing "30".
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    }

    /** The first view in the view's tree, depth first, that matches, or null. */
    public static View find(View view, Predicate<View> matches) {
        // The root is tested before its children, so the search is pre-order and returns the
        // shallowest match on the leftmost branch.
        if (matches.test(view)) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a plain View that failed the test
        // skips the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
