/*
 * Drives the about screen under Robolectric. Ten taps on its icon must raise the toggle tip once
 * and turn both message vibration and message sound off in the system settings. The background
 * video view must point at the packaged login clip through its android.resource URI. Each test
 * builds its own activity, so no screen state passes between them.
 */
package com.ixvalix.movie.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.VideoView;

import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The about screen's hidden switch of message vibration and sound, and its background video.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Test
    public void tenIconTapsFlipVibrationAndSound() {
        Activity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        View icon = about.findViewById(R.id.icon_ds);
        for (int i = 0; i < 9; i++) {
            icon.performClick();
        }
        // Nine taps are one short of the trigger, so no toast of any kind may have appeared yet.
        assertNull(ShadowToast.getLatestToast());
        icon.performClick();
        assertEquals(AppConfig.messageToggleTip, ShadowToast.getTextOfLatestToast());
        SharedPreferences settings = AppPreferences.getSystemSettings(about);
        // Both reads default to true, so they fail when the keys were never written, not only when
        // they hold true.
        assertFalse(settings.getBoolean("message_vibrate", true));
        assertFalse(settings.getBoolean("message_sound", true));
    }

    @Test
    public void backgroundPlaysTheLoginVideo() {
        Activity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        VideoView video = (VideoView) about.findViewById(R.id.login_video);
        // The expected URI is the package name followed by the raw resource id, the form VideoView
        // takes for bundled media.
        assertEquals("android.resource://com.ixvalix.movie/" + R.raw.login_video, shadowOf(video).getVideoURIString());
    }
}
