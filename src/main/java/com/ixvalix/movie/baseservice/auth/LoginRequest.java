/*
 * Picks a ShareSDK platform from PLATFORMS by type, registers itself as that platform's action
 * listener and starts authorize. The SDK's completion or error is posted to the main handler and
 * forwarded to the listener. The getters read the platform's PlatformDb, so they work only after
 * login returned true. release drops the listener, so a reply that arrives later is ignored.
 */
package com.ixvalix.movie.baseservice.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * One third-party sign-in through ShareSDK: type 2 WeChat, 3 QQ, 4 Weibo. The listener hears the
 * result on the main thread and reads the identity from the getters before release().
 */
public class LoginRequest implements PlatformActionListener {

    /**
     * Indexed directly by type, with slots 0 and 1 null so that 2, 3 and 4 line up; e.g. type 3
     * gets "QQ".
     */
    private static final String[] PLATFORMS = {null, null, "Wechat", "QQ", "SinaWeibo"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginListener listener;
    private Platform platform;
    private int type;

    public LoginRequest(Context context, LoginListener listener) {
        this.listener = listener;
    }

    /** Starts the sign-in; false when the type is none of 2, 3 and 4. */
    public boolean login(int type) {
        // Keeps out the null slots and out-of-range indexes; e.g. 1 or 5 returns false and leaves
        // platform untouched.
        if (type < 2 || type >= PLATFORMS.length) {
            return false;
        }
        this.type = type;
        platform = ShareSDK.getPlatform(PLATFORMS[type]);
        platform.setPlatformActionListener(this);
        platform.authorize();
        return true;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // Posted rather than called, so the listener runs on the main thread whatever thread the
        // SDK reports from. The null check covers a release() that happens before the post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThirdPartyLoginSuccess(LoginRequest.this);
                }
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThirdPartyLoginError(LoginRequest.this);
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    public String getOpenId() {
        return db().getUserId();
    }

    public String getAccessToken() {
        return db().getToken();
    }

    public String getRefreshToken() {
        return db().get("refresh_token");
    }

    public String getNickname() {
        return db().getUserName();
    }

    public String getAvatar() {
        return db().getUserIcon();
    }

    /** 1 male, 2 female, 0 unknown. */
    public int getGender() {
        String gender = db().getUserGender();
        // Maps the stored "m" and "f"; null or any other value gives 0.
        return "m".equals(gender) ? 1 : "f".equals(gender) ? 2 : 0;
    }

    public String getRegion() {
        return db().get("region");
    }

    public String getUnionId() {
        return db().get("unionid");
    }

    /** Forgets the listener and signs out of the platform, so the next sign-in asks again. */
    public void release() {
        // Cleared first, so a result already posted finds no listener when it runs.
        listener = null;
        if (platform != null) {
            platform.setPlatformActionListener(null);
            platform.removeAccount(true);
        }
    }

    /**
     * platform stays null until a login(type) returns true, and every getter dereferences it here.
     */
    private PlatformDb db() {
        return platform.getDb();
    }
}
