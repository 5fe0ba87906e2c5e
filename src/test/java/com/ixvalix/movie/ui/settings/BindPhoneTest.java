/*
 * Drives SettingsBindPhoneActivity and SettingsForceBindPhoneActivity as an account signed in by
 * open id, filling in mobile, SMS code and password and pressing commit. bind asks the server
 * through AppApi for a fresh code and uses it. bindWithCode commits a chosen code and waits for
 * the reply. Each test then checks the screen (finishing, result intent, dialog, toast) and the
 * server's record of which open id owns the phone.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding a phone to an open-id account with its SMS code, force binding a phone that another
 * account has, and the bind's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    /** Signs in with a new open-id account (no phone) and returns the server's app API. */
    private static AppApi signIn(String openId) {
        // Each test passes its own open id, so it starts from an account of its own.
        StartScreens.signInWithOpenId(openId);
        return TestSupport.server().app;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Asks for a new SMS code, then fills the form with it and commits; the reply comes later. */
    private static void bind(Activity activity, AppApi api, String mobile) {
        type(activity, R.id.mobile, mobile);
        // The code sent earlier is kept, so the wait below ends only when a new code arrives, not
        // on one left from before.
        String earlier = api.smsCode(mobile);
        activity.findViewById(R.id.smscode_getter).performClick();
        idleUntil(() -> api.smsCode(mobile) != null && !api.smsCode(mobile).equals(earlier));
        type(activity, R.id.smscode, api.smsCode(mobile));
        type(activity, R.id.password, "pass123");
        // The reply to the commit is asynchronous, so callers wait for its outcome themselves.
        activity.findViewById(R.id.commit).performClick();
    }

    /** Fills the form with a code that is not the one sent, commits and waits for the reply. */
    private static void bindWithCode(Activity activity, String mobile, String smsCode) {
        type(activity, R.id.mobile, mobile);
        type(activity, R.id.smscode, smsCode);
        type(activity, R.id.password, "pass123");
        activity.findViewById(R.id.commit).performClick();
        // Waits until the second child of the content root is no longer visible, which this test
        // takes as the sign that the request has been answered.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> root.getChildAt(1).getVisibility() != View.VISIBLE);
    }

    @Test
    public void bindPhoneWithSmsCode() {
        AppApi api = signIn("wx-settings-bind");
        Activity activity = Robolectric.buildActivity(SettingsBindPhoneActivity.class).setup().get();
        bind(activity, api, "13700000001");
        // A successful bind finishes with RESULT_OK and the phone as an extra, and the server
        // links the phone to this open id.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13700000001", shadowOf(activity).getResultIntent().getStringExtra("phone"));
        assertTrue(DataManager.getInstance().getAccountManager().getAccountInfo().hasMobile());
        assertEquals("wx-settings-bind", api.user("13700000001").openId);
    }

    @Test
    public void registeredPhoneIsForceBound() {
        AppApi api = signIn("wx-settings-force");
        Activity activity = Robolectric.buildActivity(SettingsBindPhoneActivity.class).setup().get();
        bind(activity, api, "13800000007");
        // This phone already has an account, so the bind is answered with a dialog instead of
        // finishing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号注册过帐号，是否注销帐号释放此手机号用于绑定新帐号？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true lets pending work run without waiting for anything in
        // particular.
        idleUntil(() -> true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsForceBindPhoneActivity.class.getName(), started.getComponent().getClassName());

        Activity force = Robolectric.buildActivity(SettingsForceBindPhoneActivity.class, started).setup().get();
        assertEquals("注销手机帐号，并绑定手机号到新帐号", ((TextView) force.findViewById(R.id.message)).getText().toString());
        // The force screen asks for a code again, and bind waits for one that differs from the
        // code used on the first screen.
        bind(force, api, "13800000007");
        idleUntil(force::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(force).getResultCode());
        assertEquals("wx-settings-force", api.user("13800000007").openId);

        // The force screen's result is handed back by hand; the bind screen then finishes and
        // passes the phone on.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(force).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals("13800000007", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void phoneBoundElsewhereOffersUnbinding() {
        // A phone bound to another open id offers unbinding; declining closes the dialog, starts
        // nothing and leaves the phone with the account that had it.
        AppApi api = signIn("wx-settings-108");
        Activity activity = Robolectric.buildActivity(SettingsBindPhoneActivity.class).setup().get();
        bind(activity, api, "13800000006");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已被绑定，是否解绑该手机号并绑定到新帐号？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("qq-bound", api.user("13800000006").openId);
    }

    @Test
    public void wrongSmsCodeBindsNothing() {
        AppApi api = signIn("wx-settings-wrong");
        Activity activity = Robolectric.buildActivity(SettingsBindPhoneActivity.class).setup().get();
        type(activity, R.id.mobile, "13700000002");
        activity.findViewById(R.id.smscode_getter).performClick();
        idleUntil(() -> api.smsCode("13700000002") != null);
        // Picks whichever of two codes differs from the one sent, so the code is certain to be
        // wrong.
        String wrong = api.smsCode("13700000002").equals("123456") ? "654321" : "123456";
        bindWithCode(activity, "13700000002", wrong);
        assertFalse(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code binds nothing: the server has no user for the phone and the account still
        // has no mobile.
        assertNull(api.user("13700000002"));
        assertFalse(DataManager.getInstance().getAccountManager().getAccountInfo().hasMobile());

        // Toasts are reset so that the check below sees only the force screen's toast.
        ShadowToast.reset();
        // The force screen is built without an intent and must fail the same way on a wrong code.
        Activity force = Robolectric.buildActivity(SettingsForceBindPhoneActivity.class).setup().get();
        bindWithCode(force, "13700000002", wrong);
        assertFalse(force.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
