/*
 * Two fixed texts served both as plain strings and as data URLs built by page, which a web view
 * can show without a network. The share links are looked up in the server configuration through
 * DataManager's config manager on every call, with nothing cached here.
 */
package com.ixvalix.movie;

import android.net.Uri;

import com.ixvalix.movie.data.manager.DataManager;

/**
 * The user agreement and the privacy policy: their text, and pages that show it; the share pages.
 */
public class AgreementUrls {

    /** A release build (help topics have other ids on the test server). */
    public static final boolean IS_RELEASE = true;

    /** The test mode the about screen switches (kept in the system settings as "runtime_debug"). */
    public static boolean debugMode;

    /**
     * Returned by getUserProtocol and embedded by getUserProtocolUrl.
     */
    private static final String USER_PROTOCOL = "用户协议\n\n使用本应用即表示你同意：遵守法律法规，不发布违法或侵权内容；"
            + "妥善保管账号和密码；你发布的评论、评分和话题由你负责，我们可在违规时删除内容或冻结账号。";
    /**
     * Returned by getUserPrivacy and embedded by getPrivacyPolicyUrl.
     */
    private static final String USER_PRIVACY = "隐私政策\n\n我们只收集提供服务所需的信息：手机号（登录和找回密码）、"
            + "第三方账号的昵称、头像和性别（注册）、设备标识（推荐和统计）。未经你的同意，我们不向第三方提供你的个人信息。";

    public static String getUserProtocol() {
        return USER_PROTOCOL;
    }

    public static String getUserPrivacy() {
        return USER_PRIVACY;
    }

    public static String getUserProtocolUrl() {
        return page(USER_PROTOCOL);
    }

    public static String getPrivacyPolicyUrl() {
        return page(USER_PRIVACY);
    }

    public static String getPrivacyUrl() {
        // The same page as getPrivacyPolicyUrl under another name.
        return getPrivacyPolicyUrl();
    }

    /** The app's share page and its image, as the server's configuration names them. */
    public static String getShareUrl() {
        // Whatever the config manager returns for the key is passed through unchanged.
        return DataManager.getInstance().getConfigManager().getConfigValue("APP_SHARE_URL");
    }

    public static String getWeiboShareUrl() {
        return DataManager.getInstance().getConfigManager().getConfigValue("APP_WEIBO_SHARE_URL");
    }

    public static String getShareImageUrl() {
        return DataManager.getInstance().getConfigManager().getConfigValue("APP_SHARE_IMAGE_URL");
    }

    /** A page that holds the text itself, so it shows without a server. */
    private static String page(String text) {
        // Uri.encode percent-encodes every reserved character, so a '#' or '%' in the text cannot
        // cut the data URL short. The pre element with pre-wrap keeps the text's line breaks and
        // wraps long lines.
        return "data:text/html;charset=utf-8," + Uri.encode("<pre style=\"white-space:pre-wrap\">" + text + "</pre>");
    }
}
