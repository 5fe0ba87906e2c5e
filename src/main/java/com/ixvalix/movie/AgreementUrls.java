package com.ixvalix.movie;

import android.net.Uri;

/**
 * The user agreement and the privacy policy: their text, and pages that show it.
 */
public class AgreementUrls {

    private static final String USER_PROTOCOL = "用户协议\n\n使用本应用即表示你同意：遵守法律法规，不发布违法或侵权内容；"
            + "妥善保管账号和密码；你发布的评论、评分和话题由你负责，我们可在违规时删除内容或冻结账号。";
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

    /** A page that holds the text itself, so it shows without a server. */
    private static String page(String text) {
        return "data:text/html;charset=utf-8," + Uri.encode("<pre style=\"white-space:pre-wrap\">" + text + "</pre>");
    }
}
