/*
 * Drives the two-step password reset against the server. Step one sends a code to the phone and,
 * if the server accepts it, starts the second step with the mobile and a token. Step two checks
 * the two passwords, sends the new one, and finishes with RESULT_OK and result true. Step one must
 * get that result before it finishes, which the test delivers by hand.
 */
package com.ixvalix.movie.ui.login;

import static com.ixvalix.movie.ui.login.LoginScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvalix.movie.R;
import com.ixvalix.stub.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The password reset: the SMS step, then the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetWithSmsCodeThenNewPassword() {
        AppApi api = start();
        Activity step1 = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(step1, R.id.reset_mobile, "13800000004");
        click(step1, R.id.reset_smscode_getter);
        await(() -> api.smsCode("13800000004") != null);
        type(step1, R.id.reset_smscode, api.smsCode("13800000004"));
        click(step1, R.id.reset_next);

        Intent next = awaitStarted(step1);
        assertEquals(ResetPasswordActivity2.class.getName(), className(next));
        // The phone number is passed on to the second step as the mobile extra.
        assertEquals("13800000004", next.getStringExtra("mobile"));
        Activity step2 = Robolectric.buildActivity(ResetPasswordActivity2.class, next).setup().get();
        type(step2, R.id.reset_password1, "newpass1");
        type(step2, R.id.reset_password2, "newpass1");
        click(step2, R.id.reset_commit);
        // The commit goes to the server, so finishing is awaited rather than checked right after
        // the click.
        await(step2::isFinishing);
        ShadowActivity result = shadowOf(step2);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("result", false));
        assertEquals("newpass1", api.user("13800000004").password);

        // The result is handed back to step one by hand, and receiving RESULT_OK is what makes it
        // finish.
        shadowOf(step1).receiveResult(next, Activity.RESULT_OK, result.getResultIntent());
        assertTrue(step1.isFinishing());
    }

    @Test
    public void wrongSmsCodeGetsNoToken() {
        AppApi api = start();
        Activity step1 = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(step1, R.id.reset_mobile, "13800000001");
        click(step1, R.id.reset_smscode_getter);
        await(() -> api.smsCode("13800000001") != null);
        // The typed code is always different from the real one: 654321 if the server sent 123456,
        // else 123456.
        type(step1, R.id.reset_smscode, api.smsCode("13800000001").equals("123456") ? "654321" : "123456");
        click(step1, R.id.reset_next);
        awaitReply(step1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void differentPasswordsOfSameLengthAreRefused() {
        start();
        // Step two is built straight from an intent with a mobile and a token, skipping step one,
        // since the refusal happens before any request.
        Intent intent = new Intent().putExtra("mobile", "13800000001").putExtra("token", "t");
        Activity step2 = Robolectric.buildActivity(ResetPasswordActivity2.class, intent).setup().get();
        type(step2, R.id.reset_password1, "abcdef");
        type(step2, R.id.reset_password2, "abcxyz");
        // Two passwords of the same length enable the commit button; that they differ is only
        // found on the click.
        assertTrue(step2.findViewById(R.id.reset_commit).isEnabled());
        click(step2, R.id.reset_commit);
        assertEquals(step2.getString(R.string.reset_password_password_tip0), ShadowToast.getTextOfLatestToast());
        assertFalse(step2.isFinishing());
    }
}
