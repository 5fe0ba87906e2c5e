/*
 * Shows the about screen with a bundled raw video playing on a loop in the background, and hides
 * two tap gestures on it. Taps on the icon view and on the title view each feed their own counter
 * and time-window pair, and reaching ten taps inside the window flips values in the system
 * settings store. The title gesture also sets the static AgreementUrls.debugMode to the new value
 * and then ends the process. Video playback is resumed and paused along with the activity
 * lifecycle.
 */
package com.ixvalix.movie.ui.settings;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.movie.AgreementUrls;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.prefs.AppPreferences;

public class SettingsAboutActivity extends BaseActivity {
    /**
     * Start of the current ten-second window for icon taps, not the time of the latest tap. It is
     * reset only when a new window begins or after the gesture fires.
     */
    private long lastIconClickTime = 0;
    private int iconClickCount = 0;
    private long lastTitleClickTime = 0;
    private int titleClickCount = 0;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_about);
        StatusBarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.transparent));
        this.findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsAboutActivity.this.onBackPressed();
            }
        });
        // Ten taps within ten seconds toggle message vibration and sound
        this.findViewById(R.id.icon_ds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(SettingsAboutActivity.this.iconClickCount == 0) {
                    SettingsAboutActivity.this.lastIconClickTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - SettingsAboutActivity.this.lastIconClickTime > 10000L) {
                    SettingsAboutActivity.this.iconClickCount = 0;
                    SettingsAboutActivity.this.lastIconClickTime = System.currentTimeMillis();
                }

                ++SettingsAboutActivity.this.iconClickCount;
                if(SettingsAboutActivity.this.iconClickCount >= 10) {
                    Toast.makeText(SettingsAboutActivity.this, AppConfig.messageToggleTip, Toast.LENGTH_SHORT).show();
                    SharedPreferences preferences = AppPreferences.getSystemSettings(SettingsAboutActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Each flag is negated on its own, so flags that differ stay different. A
                    // missing key reads as true, so the first trigger turns both off.
                    editor.putBoolean("message_vibrate", !preferences.getBoolean("message_vibrate", true));
                    editor.putBoolean("message_sound", !preferences.getBoolean("message_sound", true));
                    editor.commit();
                    // Starting over lets a further ten taps toggle the flags back.
                    SettingsAboutActivity.this.iconClickCount = 0;
                    SettingsAboutActivity.this.lastIconClickTime = System.currentTimeMillis();
                }
            }
        });
        // Ten taps within ten seconds toggle debug mode and restart the app
        this.findViewById(R.id.title_ds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(SettingsAboutActivity.this.titleClickCount == 0) {
                    SettingsAboutActivity.this.lastTitleClickTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - SettingsAboutActivity.this.lastTitleClickTime > 10000L) {
                    SettingsAboutActivity.this.titleClickCount = 0;
                    SettingsAboutActivity.this.lastTitleClickTime = System.currentTimeMillis();
                }

                ++SettingsAboutActivity.this.titleClickCount;
                if(SettingsAboutActivity.this.titleClickCount >= 10) {
                    SharedPreferences preferences = AppPreferences.getSystemSettings(SettingsAboutActivity.this);
                    // The stored value is read, with the current static value as the default, and
                    // its negation goes to both the static field and the store, so the two agree
                    // afterwards even if they differed before.
                    AgreementUrls.debugMode = !preferences.getBoolean("runtime_debug", AgreementUrls.debugMode);
                    // commit writes synchronously, which matters because the process is ended a
                    // few lines later and an asynchronous apply might not reach disk first.
                    preferences.edit().putBoolean("runtime_debug", AgreementUrls.debugMode).commit();
                    if(AgreementUrls.debugMode) {
                        Toast.makeText(SettingsAboutActivity.this, "切换到测试模式", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsAboutActivity.this, "切换到正式模式", Toast.LENGTH_SHORT).show();
                    }

                    SettingsAboutActivity.this.titleClickCount = 0;
                    SettingsAboutActivity.this.lastTitleClickTime = System.currentTimeMillis();
                    // Ends the app's process immediately after the toast is queued.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        this.videoView = (VideoView)this.findViewById(R.id.login_video);
        // An android.resource URI addresses the raw resource by package name and resource id.
        final Uri videoUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.login_video);
        this.videoView.setVideoURI(videoUri);
        this.videoView.start();
        // Looping is turned on once the player is prepared. The completion listener below reloads
        // the same URI and starts again if playback does complete.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                player.start();
                player.setLooping(true);
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                SettingsAboutActivity.this.videoView.setVideoURI(videoUri);
                SettingsAboutActivity.this.videoView.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards the lifecycle callbacks in case no video view was assigned.
        if(this.videoView != null) {
            this.videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.videoView != null) {
            this.videoView.pause();
        }
    }
}
