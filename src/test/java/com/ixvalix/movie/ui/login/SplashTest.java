/*
 * Drives SplashActivity and the screens it starts, with the account set up by StartScreens helpers
 * and preferences written before launch. Where the launch screen goes depends on the enter_flag
 * preference, the account's state on the server, and any advert or ad-SDK switch the configuration
 * left behind. The launch screen posts its starts after server replies, so awaitStarted is used.
 * Screens built from those intents are then driven directly.
 */
package com.ixvalix.movie.ui.login;

import static com.ixvalix.movie.StartScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvalix.movie.R;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.main.MainActivity;
import com.ixvalix.movie.ui.movies.VersionFeatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/**
 * The launch screen and where it routes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Each call builds a new launch screen, so a test can launch again with state left by the one
     * before.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** A new install reaches the feature screen, which leads to the login entry. */
    @Test
    public void newInstallGoesThroughFeatureScreenToLogin() {
        signIn(null);
        Activity splash = launch();
        // Once the feature screen is started, the launch screen is already finishing.
        Intent feature = awaitStarted(splash);
        assertStarts(VersionFeatureActivity.class, feature);
        assertTrue(splash.isFinishing());

        Activity featureScreen = Robolectric.buildActivity(VersionFeatureActivity.class, feature).setup().get();
        // The enter button starts the login entry straight away, so no wait is needed.
        featureScreen.findViewById(R.id.version_feature_enter).performClick();
        assertStarts(OpenIdLoginActivity.class, shadowOf(featureScreen).getNextStartedActivity());
    }

    /** Once main was reached, a launch loads the configuration and enters main restoring the session. */
    @Test
    public void returningUserEntersMainAndGetsTheAdvertNextTime() {
        signIn("13800000001");
        // enter_flag is what sends a launch to load the configuration and enter main.
        AppPreferences.getDefault(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enter_flag", true).commit();
        Activity splash = launch();
        Intent main = awaitStarted(splash);
        assertStarts(MainActivity.class, main);
        // The session extra tells main to restore the signed-in session.
        assertTrue(main.getBooleanExtra("session", false));

        // The configuration came with an advert: the next launch shows it with a skip button.
        Activity again = launch();
        // The second launch shows the advert that the first launch's configuration left behind.
        View skip = again.findViewById(R.id.splash_tick);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The countdown starts at 3 seconds.
        assertEquals("3", ((android.widget.TextView) again.findViewById(R.id.second)).getText().toString());
        skip.performClick();
        assertStarts(MainActivity.class, shadowOf(again).getNextStartedActivity());
    }

    /** No advert of its own and the ad SDK's open-screen ad switched on: the SDK's ad covers the splash and is
     * reported shown; its skip enters main. */
    @Test
    public void showsTheAdSdksOpenScreenAd() {
        signIn("13800000001");
        initApp();
        // The ad-SDK switch is on and adverJson1 is removed, so there is no advert of the app's
        // own to show first.
        AppPreferences.getDefault(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enter_flag", true).putBoolean("func_support_bc_splash_ad", true)
                .remove("adverJson1").commit();
        // Only events after this index count, since the event list is shared across tests.
        List<String> events = TestSupport.server().bc.events;
        int before = events.size();
        Activity splash = launch();
        // The SDK reads its cached ad on a background task.
        TestSupport.idleUntil(() -> {
            // Each poll also moves the looper's clock 100 ms, so timed steps in the SDK can run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.findViewById(R.id.layout_count_down) != null;
        });
        // The launch screen's own view is hidden while the SDK's ad covers it.
        assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());
        TestSupport.idleUntil(() -> events.subList(before, events.size()).contains("show 101 all.F_OPEN"));
        // The launch screen starts nothing while the ad is showing; only the skip below does.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.layout_count_down).performClick();
        assertStarts(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** Without enter_flag a signed-in account is refreshed and routed by its state, or by a failed refresh. */
    @Test
    public void routesByAccountState() throws IOException {
        signInWithOpenId("wx-splash-new");
        Activity splash = launch();
        // The profile form on top of login: the top one comes first.
        assertStarts(UserWriteInfoActivity.class, awaitStarted(splash));
        // Both starts come from one launch, so the second intent is read without waiting.
        assertStarts(LoginActivity.class, shadowOf(splash).getNextStartedActivity());

        signIn("13800000001");
        assertStarts(MainActivity.class, awaitStarted(launch()));

        signIn("13800000003");
        assertStarts(VersionFeatureActivity.class, awaitStarted(launch()));
        // A frozen account is refused, shows the reason and goes to the feature screen.
        assertEquals("账号因违规已被冻结", ShadowToast.getTextOfLatestToast());

        // A session the server has ended: the refresh fails, and the feature screen follows.
        signIn("13800000001");
        // The current token is ended on the server before launching, so the refresh fails.
        endSession(DataManager.getInstance().getAccountManager().getAccountInfo().getToken());
        assertStarts(VersionFeatureActivity.class, awaitStarted(launch()));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private static void endSession(String token) throws IOException {
        // The logout call goes straight over HTTP to the app's configured base URL, not through
        // the app.
        String logout = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "account/logout";
        HttpURLConnection connection = (HttpURLConnection) new URL(logout).openConnection();
        connection.setRequestProperty("X-Token", token);
        // getResponseCode sends the request; a status other than 200 fails the test here, before
        // the launch.
        assertEquals(200, connection.getResponseCode());
    }
}
