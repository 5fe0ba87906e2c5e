/*
 * Walks the app's first-launch path and a second launch as one test, opening each started screen
 * from the intent its predecessor started. Every opened ActivityController is kept so the whole
 * first session can be torn down before the relaunch. The show helper runs the looper, collects
 * the visible texts and saves a numbered picture, and the numbering follows the order in which
 * screens are shown.
 */
package com.ixvalix.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalix.movie.ui.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: the stand-in server, then the launch screen under Robolectric, following the
 * screens it routes to (a new install through the feature and login screens to main as a visitor,
 * then a second launch with the advert). Prints each screen's name and visible texts and saves a
 * picture of it under target/screens/. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counts pictures taken, so files are numbered in the order screens were shown.
     */
    private int shown;
    /**
     * Every controller opened, torn down in the same order before the second launch.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Test
    public void start() throws IOException {
        // Frames come only as the clock runs, so the login screen's endless tip animation lets idling end.
        ShadowChoreographer.setPaused(true);
        TestSupport.server();
        // The stub server must be up before the splash screen starts, since the launch flow
        // depends on its replies.
        Activity splash = show(open(Robolectric.buildActivity(SplashActivity.class)));
        Activity feature = show(next(splash));
        click(feature, R.id.version_feature_enter);
        Activity login = show(next(feature));
        ((CheckBox) login.findViewById(R.id.user_protocol_checkbox)).setChecked(true);
        click(login, R.id.login_visitor);
        Activity main = show(next(login));
        // Tabs 1 to 3 of the dock bar are visited; tab 0 is what main already showed.
        for (int tab = 1; tab < 4; tab++) {
            ((ViewGroup) main.findViewById(R.id.fragment_dockbar)).getChildAt(tab).performClick();
            // runUntil with a condition that is always true runs exactly one 500 ms step of the
            // looper.
            StartScreens.runUntil(() -> true);
            show(main);
        }

        // The user leaves; the next launch shows the advert that came with the configuration.
        for (ActivityController<? extends Activity> controller : opened) {
            // Each screen goes through pause, stop and destroy, so the relaunch starts with no
            // screen left alive.
            controller.pause().stop().destroy();
        }
        Activity again = show(open(Robolectric.buildActivity(SplashActivity.class)));
        // On the second launch the splash shows the advert, and splash_tick moves on from it.
        click(again, R.id.splash_tick);
        show(next(again));
    }

    private Activity open(ActivityController<? extends Activity> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until the screen starts the next one, and opens that one. */
    private Activity next(Activity activity) {
        // awaitStarted consumes the started intent from the shadow, so each intent is opened only
        // once.
        Intent intent = StartScreens.awaitStarted(activity);
        Activity next = open(Robolectric.buildActivity(classOf(intent), intent));
        StartScreens.runUntil(() -> true);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes an IllegalStateException so the test fails at once.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the screen's name and visible texts, and saves its picture. */
    private Activity show(Activity activity) throws IOException {
        StartScreens.runUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + ": " + String.join(" | ", texts));
        // Both sides are at least 1 px, since a bitmap cannot have a zero size when a view has not
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names follow the count and screen, such as 01-SplashActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts with some area on screen are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
