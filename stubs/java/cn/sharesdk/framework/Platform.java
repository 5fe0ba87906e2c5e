// Stand-in for ShareSDK's Platform: signs in with the identity put into its PlatformDb.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One sign-in platform. authorize() answers with the identity in getDb(), or an error when none is set.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener == null) {
            return;
        }
        if (db.getUserId() == null) {
            listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException("no account on " + name));
        } else {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    /** Shares a page: no service stands behind it, so the share is done and the listener told so. */
    public void share(String title, String text, String url, String imageUrl) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** Signs out: the identity is forgotten. */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }
}
