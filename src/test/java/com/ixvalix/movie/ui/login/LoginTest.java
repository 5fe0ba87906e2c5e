/*
 * Drives LoginActivity and UserWriteInfoActivity against the server, using the LoginScreens
 * helpers. Each test calls start first, so it begins signed out with frames paused. Then it types,
 * ticks and clicks, and waits either for a started intent or for the load-state overlay to go. It
 * checks the outcome against the account manager, AppPreferences, toasts and the server's user
 * records.
 */
package com.ixvalix.movie.ui.login;

import static com.ixvalix.movie.ui.login.LoginScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.stub.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone login with its input checks, and the routing after login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The consent box is ticked before the click, so the request goes out and the tests using this
     * helper reach the server check, not the consent toast.
     */
    private static Activity login(String mobile, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_mobile, mobile);
        type(activity, R.id.login_password, password);
        consent(activity);
        click(activity, R.id.login);
        return activity;
    }

    @Test
    public void phoneLoginEntersMainAndRemembersPhone() {
        start();
        Activity activity = login("13800000001", "abc123");
        Intent main = awaitStarted(activity);
        assertEquals("com.ixvalix.movie.ui.main.MainActivity", className(main));
        // The login extra tells the main screen it was entered by logging in; the completion test
        // instead expects register.
        assertTrue(main.getBooleanExtra("login", false));
        assertFalse(DataManager.getInstance().getAccountManager().isGuest());
        assertEquals("13800000001", AppPreferences.getDefault(activity).getString("account_mobile", null));

        // A fresh login screen fills in the phone number stored under account_mobile by the
        // previous login.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((android.widget.TextView) again.findViewById(R.id.login_mobile)).getText().toString());
    }

    @Test
    public void inputIsCheckedBeforeAnyRequest() {
        start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A ten-digit number keeps the login button disabled, so the format check on click is
        // never reached here.
        type(activity, R.id.login_mobile, "1380000000");
        type(activity, R.id.login_password, "abc123");
        assertFalse(activity.findViewById(R.id.login).isEnabled());

        // No consent is ticked yet, so clicking forget-password gives the consent toast instead of
        // opening anything.
        click(activity, R.id.login_forget_password);
        assertEquals("请阅读《用户协议》很《隐私政策》", ShadowToast.getTextOfLatestToast());
        consent(activity);
        // Eleven digits enable the button, but the number still fails the format check on click.
        type(activity, R.id.login_mobile, "12345678901");
        click(activity, R.id.login);
        assertEquals(activity.getString(R.string.phonenum_format_error), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_mobile, "13800000001");
        // A password containing a space is refused with the password_null message.
        type(activity, R.id.login_password, "abc 12");
        click(activity, R.id.login);
        assertEquals(activity.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
        // None of the refused inputs started a screen, so no request led anywhere.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordStaysSignedOut() {
        start();
        Activity activity = login("13800000001", "wrong12");
        // Once the overlay goes, the server's refusal has been handled; only then is the absence
        // of a started screen meaningful.
        awaitReply(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(DataManager.getInstance().getAccountManager().isGuest());
    }

    /** An account without a profile gets the form; completing it enters main and registers. */
    @Test
    public void incompleteAccountCompletesProfileThenEntersMain() {
        AppApi api = start();
        Intent form = awaitStarted(login("13800000002", "abc123"));
        assertEquals(UserWriteInfoActivity.class.getName(), className(form));

        Activity activity = Robolectric.buildActivity(UserWriteInfoActivity.class, form).setup().get();
        type(activity, R.id.write_info_nickname, "补完资料");
        // The form is sent without a gender first, to check that the gender_null toast comes
        // before any request.
        click(activity, R.id.write_info_commit);
        assertEquals(activity.getString(R.string.gender_null), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.write_info_female);
        click(activity, R.id.write_info_commit);

        Intent main = awaitStarted(activity);
        assertEquals("com.ixvalix.movie.ui.main.MainActivity", className(main));
        assertTrue(main.getBooleanExtra("register", false));
        // After the form is sent, the server's record shows regProgress 2 and the nickname typed
        // in.
        assertEquals(2, api.user("13800000002").regProgress);
        assertEquals("补完资料", api.user("13800000002").nickname);
    }

    /** The reply to a login that comes after the user has left the page signs in and opens nothing. */
    @Test
    public void replyAfterLeavingThePageOpensNothing() {
        start();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity activity = controller.get();
        type(activity, R.id.login_mobile, "13800000001");
        type(activity, R.id.login_password, "abc123");
        consent(activity);
        // performClick is called directly, not through click, so the looper does not run and the
        // reply cannot arrive before the screen is destroyed.
        activity.findViewById(R.id.login).performClick();
        controller.pause().stop().destroy();
        // The sign-in still completes without the screen, so waiting for the account to leave
        // guest state shows the reply was handled.
        await(() -> !DataManager.getInstance().getAccountManager().isGuest());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void frozenAccountShowsReasonAndStays() {
        start();
        Activity activity = login("13800000003", "abc123");
        awaitReply(activity);
        assertEquals("账号因违规已被冻结", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
