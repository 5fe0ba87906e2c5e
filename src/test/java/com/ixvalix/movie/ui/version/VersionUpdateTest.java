/*
 * Opens the main screen with version 1.1 waiting on the test server and checks the prompt's daily
 * limit. Choosing later finishes the prompt, and a resume right after offers nothing. Moving the
 * stored 1.1_tip_time back 25 hours makes the next resume offer the prompt again. Ticking no-tip
 * before later keeps it away even when the time is moved back again. The key is the version name
 * plus _tip_time, kept in the default preferences.
 */
package com.ixvalix.movie.ui.version;

import static com.ixvalix.movie.StartScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Main offers the server's newer version at most once a day, until the user silences it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    @Test
    public void newerVersionIsOfferedOncePerDayUntilSilenced() {
        signIn(null);
        initApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Main starts the prompt by itself during setup, with no click.
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertStarts(VersionUpdateActivity.class, offer);

        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
        assertEquals("发现新版本 1.1", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());
        assertEquals("影评支持插入图片；修复若干问题",
                ((TextView) screen.findViewById(R.id.version_description)).getText().toString());
        screen.findViewById(R.id.version_later).performClick();
        assertTrue(screen.isFinishing());

        controller.pause().resume();
        // A resume within the same day must not start the prompt again.
        assertNull(shadowOf(main).getNextStartedActivity());

        SharedPreferences preferences = AppPreferences.getDefault(main);
        // 25 hours is 90,000,000 ms, which puts the stored time just over one day back.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        // commit writes at once, so the resume below already reads the older time.
        preferences.edit().putLong("1.1_tip_time", dayAgo).commit();
        controller.pause().resume();
        offer = shadowOf(main).getNextStartedActivity();
        assertStarts(VersionUpdateActivity.class, offer);

        screen = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
        ((CheckBox) screen.findViewById(R.id.version_no_tip)).setChecked(true);
        screen.findViewById(R.id.version_later).performClick();
        // The time is moved back again, so only the no-tip choice can explain the missing prompt.
        preferences.edit().putLong("1.1_tip_time", dayAgo).commit();
        controller.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
