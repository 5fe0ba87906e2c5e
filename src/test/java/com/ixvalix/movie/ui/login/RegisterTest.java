/*
 * Drives RegisterActivity against the server with the LoginScreens helpers. Codes are read from
 * the server's smsCode once the getter has asked for one, so no code is fixed in the test. A
 * registration that succeeds opens the profile form and signs in. A wrong code stores no user. A
 * phone that already has an account gets the login dialog instead.
 */
package com.ixvalix.movie.ui.login;

import static com.ixvalix.movie.ui.login.LoginScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration with an SMS code, and the dialog for a phone that has an account.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Only fills the three fields; each test decides when to ask for a code and when to click
     * register.
     */
    private static Activity fill(String mobile, String smsCode, String password) {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.register_mobile, mobile);
        type(activity, R.id.register_smscode, smsCode);
        type(activity, R.id.register_password, password);
        return activity;
    }

    @Test
    public void registerWithSmsCodeOpensProfileForm() {
        AppApi api = start();
        // The code field starts empty because the real code is known only after the server has
        // sent it.
        Activity activity = fill("13900000001", "", "pass123");
        click(activity, R.id.register_smscode_getter);
        await(() -> api.smsCode("13900000001") != null);
        TextView getter = (TextView) activity.findViewById(R.id.register_smscode_getter);
        // The getter is disabled while its countdown runs, and its text ends with the seconds-left
        // suffix.
        await(() -> !getter.isEnabled());
        assertTrue(getter.getText().toString().endsWith("秒后重新获取"));

        type(activity, R.id.register_smscode, api.smsCode("13900000001"));
        click(activity, R.id.register);
        assertEquals(UserWriteInfoActivity.class.getName(), className(awaitStarted(activity)));
        assertEquals("pass123", api.user("13900000001").password);
    }

    /** The reply to a registration that comes after the user has left the page opens nothing. */
    @Test
    public void replyAfterLeavingThePageOpensNothing() {
        AppApi api = start();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        Activity activity = controller.get();
        type(activity, R.id.register_mobile, "13900000003");
        click(activity, R.id.register_smscode_getter);
        await(() -> api.smsCode("13900000003") != null);
        type(activity, R.id.register_smscode, api.smsCode("13900000003"));
        type(activity, R.id.register_password, "pass123");
        // performClick is called without idling the looper, so the reply comes after the screen
        // has been destroyed.
        activity.findViewById(R.id.register).performClick();
        controller.pause().stop().destroy();
        // Registering signs in even with the screen gone, which is what ends this wait.
        await(() -> !DataManager.getInstance().getAccountManager().isGuest());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeRegistersNothing() {
        AppApi api = start();
        // With every field empty, asking for a code gives the phone_num_null toast and the getter
        // stays enabled, so no countdown started.
        Activity activity = fill("", "", "");
        click(activity, R.id.register_smscode_getter);
        assertEquals(activity.getString(R.string.phone_num_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.register_smscode_getter).isEnabled());

        type(activity, R.id.register_mobile, "13900000002");
        click(activity, R.id.register_smscode_getter);
        await(() -> api.smsCode("13900000002") != null);
        // Picks a code that differs from the real one: if the server sent 123456, 654321 is typed,
        // otherwise 123456.
        String wrong = api.smsCode("13900000002").equals("123456") ? "654321" : "123456";
        type(activity, R.id.register_smscode, wrong);
        type(activity, R.id.register_password, "pass123");
        click(activity, R.id.register);
        awaitReply(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The server holds no user for the phone, so the refused code stored nothing.
        assertNull(api.user("13900000002"));
    }

    @Test
    public void registeredPhoneOffersLogin() {
        start();
        // 13800000001 already has an account, so the server refuses whatever the code, and the
        // screen shows the login_tip dialog.
        Activity activity = fill("13800000001", "123456", "abc123");
        click(activity, R.id.register);
        awaitReply(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_tip), shadowOf(dialog).getMessage().toString());

        // The dialog's positive button logs in with the typed number and password and enters main.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.ixvalix.movie.ui.main.MainActivity", className(awaitStarted(activity)));
    }
}
