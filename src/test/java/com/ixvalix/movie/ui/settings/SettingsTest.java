/*
 * Exercises the settings screen against the test server. Confirming logout must open login, finish
 * the screen, make the account a guest and end the server session of the old token. The header and
 * footer must be rebuilt on resume after the account changes elsewhere. The version row must show
 * the current version with no update mark once the app manager has checked and found nothing
 * newer. Sign-in state lives in the shared DataManager, so each test sets it before building the
 * screen.
 */
package com.ixvalix.movie.ui.settings;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.AccountManager;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging out after the confirm returns to login; the header and footer follow the account; the version row
 * with no newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void confirmedLogoutReturnsToLogin() {
        StartScreens.signIn("13800000001");
        AccountManager accounts = DataManager.getInstance().getAccountManager();
        // The token is read before logout so the server can later be asked whether its session is
        // gone.
        String token = accounts.getAccountInfo().getToken();
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The logout footer is looked up only after waiting, since it may not exist right after
        // setup.
        idleUntil(() -> activity.findViewById(R.id.logout) != null);
        activity.findViewById(R.id.logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; the wait ends on the
        // first non-null intent.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(accounts.isGuest());
        assertNull(TestSupport.server().app.session(token));
    }

    /** Signing out and in again from another screen brings back the account header and the logout footer. */
    @Test
    public void headerFollowsSigningOutAndInAgain() {
        StartScreens.signIn("13800000001");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity activity = controller.get();
        // Signing out happens outside the screen, which can learn of it only through the pause and
        // resume below.
        StartScreens.signIn(null);
        controller.pause().resume();
        // Gives pending work a turn before the header and footer are looked up.
        idleUntil(() -> true);
        assertNotNull(activity.findViewById(R.id.login));
        assertNull(activity.findViewById(R.id.logout));
        StartScreens.signIn("13800000001");
        controller.pause().resume();
        idleUntil(() -> true);
        assertNotNull(activity.findViewById(R.id.logout));
        assertNotNull(activity.findViewById(R.id.edit));
        assertNull(activity.findViewById(R.id.login));
    }

    @Test
    public void versionRowWithoutUpdateSaysUpToDate() {
        StartScreens.signIn(null);
        // The version is set before checkVersion so the request sends 1.1, and the row later shows
        // the same value.
        AppConfig.appVersion = "1.1";
        boolean[] checked = new boolean[1];
        DataManager.getInstance().getAppManager().checkVersion(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                checked[0] = true;
            }

            @Override
            public void onFailure(LoadResult result) {
                // A failed check raises an AssertionError carrying the server's message.
                throw new AssertionError(result.getMessage());
            }
        }, AppConfig.appVersion);
        // The screen is built only after the check has finished, so its rows come after the
        // result.
        idleUntil(() -> checked[0]);

        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The version row is the fifth adapter item after the list's headers; with one header, for
        // example, it sits at position 5.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 4, null, list);
        assertEquals("版本检测", ((TextView) row.findViewById(R.id.user_item_name)).getText().toString());
        assertEquals("1.1", ((TextView) row.findViewById(R.id.user_item_data)).getText().toString());
        // The tip view stays GONE because the server reported nothing newer than 1.1.
        assertEquals(View.GONE, row.findViewById(R.id.user_item_tip).getVisibility());
        row.performClick();
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
        // An up-to-date version only shows the toast and starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
