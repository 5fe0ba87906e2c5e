/*
 * Drives OpenIdLoginActivity and LoginActivity through ShareSDK platforms that signInAs fills in
 * beforehand, against the server. The visitor and quick-window tests check the consent gate and
 * the quick window's buttons. The platform tests check what the server's reply leads to. A new
 * account is registered without a form, a profile with no gender gets the form, and a platform
 * with no account leaves only the loading cleared.
 */
package com.ixvalix.movie.ui.login;

import static com.ixvalix.movie.ui.login.LoginScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * The login entry (consent box, visitor) and third-party login with automatic registration.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIdLoginTest {

    /**
     * The quick extra chooses the variant with quick_register and cancel, which the quickWindow
     * test uses.
     */
    private static Activity open(boolean quick) {
        Intent intent = new Intent().putExtra("quick", quick);
        return Robolectric.buildActivity(OpenIdLoginActivity.class, intent).setup().get();
    }

    /**
     * Seeds the platform's PlatformDb with the id, a token built from it, a nickname and a gender;
     * a null gender is stored as given.
     */
    private static void signInAs(String platform, String openId, String nickname, String gender) {
        PlatformDb db = ShareSDK.getPlatform(platform).getDb();
        db.putUserId(openId);
        db.putToken("token-" + openId);
        db.put("nickname", nickname);
        db.put("gender", gender);
    }

    @Test
    public void visitorEntersMainOnlyAfterConsent() {
        start();
        Activity activity = open(false);
        // Without the consent box ticked, the visitor button shows the consent toast and opens
        // nothing.
        click(activity, R.id.login_visitor);
        assertEquals("请阅读《用户协议》很《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        consent(activity);
        click(activity, R.id.login_visitor);
        assertEquals("com.ixvalix.movie.ui.main.MainActivity", className(awaitStarted(activity)));
        assertTrue(DataManager.getInstance().getAccountManager().isGuest());
    }

    @Test
    public void quickWindowRegistersWithoutConsentBox() {
        start();
        Activity activity = open(true);
        // The quick window opens registration with no consent box ticked.
        click(activity, R.id.quick_register);
        assertEquals(RegisterActivity.class.getName(), className(awaitStarted(activity)));
        click(activity, R.id.cancel);
        assertTrue(activity.isFinishing());
    }

    /** A taken nickname is retried with a number after it, then the account is registered. */
    @Test
    public void wechatLoginRegistersNewAccountAutomatically() {
        AppApi api = start();
        // Gender "m" is expected back on the server as gender 1.
        signInAs("Wechat", "wx-auto-1", "影迷小王", "m");
        Activity activity = open(false);
        consent(activity);
        click(activity, R.id.login_openid_weixin);

        Intent main = awaitStarted(activity);
        assertEquals("com.ixvalix.movie.ui.main.MainActivity", className(main));
        assertTrue(main.getBooleanExtra("register", false));
        assertTrue(main.getBooleanExtra("login", false));
        AppApi.User user = api.user("wx-auto-1");
        assertEquals(2, user.regProgress);
        // The nickname is taken on the server, so the stored one has digits after it, for example
        // 影迷小王1.
        assertTrue(user.nickname.matches("影迷小王\\d+"));
        assertEquals(1, user.gender);
    }

    @Test
    public void qqAccountWithoutGenderGetsProfileForm() {
        start();
        signInAs("QQ", "qq-form-1", "无性别", null);
        // QQ login is run from LoginActivity, which carries the same third-party buttons.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        consent(activity);
        click(activity, R.id.login_openid_qq);

        Intent form = awaitStarted(activity);
        assertEquals(UserWriteInfoActivity.class.getName(), className(form));
        assertEquals("无性别", form.getStringExtra("nickname"));
        // -1 as default tells a missing extra apart from the 0 that a null gender becomes.
        assertEquals(0, form.getIntExtra("gender", -1));
    }

    @Test
    public void failedSignInOnlyClearsLoading() {
        start();
        // Removing the account leaves Weibo with nothing stored, so the sign-in fails and only the
        // overlay is cleared.
        ShareSDK.getPlatform("SinaWeibo").removeAccount(true);
        Activity activity = open(false);
        consent(activity);
        click(activity, R.id.login_openid_weibo);
        awaitReply(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(DataManager.getInstance().getAccountManager().isGuest());
    }
}
