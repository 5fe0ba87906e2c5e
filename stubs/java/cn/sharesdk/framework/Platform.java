// Stand-in for ShareSDK's Platform: signs in with the identity put into its PlatformDb, shares with the outcome a test set.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * One sign-in and share platform. authorize() answers with the identity in getDb(), or an error when
 * none is set; share() keeps what it was handed and answers the outcome set by setShareSucceeds, an
 * error until one is set.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean shareSucceeds;
    private final Map<String, String> lastShare = new HashMap<>();

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once on the calling thread with an empty result; ShareSDK authorizes through the
     * platform's app or web page and answers later.
     */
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

    /** Sets how the shares that follow end: done, or failed as before any call. */
    public synchronized void setShareSucceeds(boolean succeeds) {
        shareSucceeds = succeeds;
    }

    /** The last share handed to this platform, by "title", "text", "url" and "image"; empty before any. */
    public synchronized Map<String, String> getLastShare() {
        return new HashMap<>(lastShare);
    }

    public void share(String title, String text, String url, String imageUrl) {
        boolean succeeds;
        synchronized (this) {
            lastShare.put("title", title);
            lastShare.put("text", text);
            lastShare.put("url", url);
            lastShare.put("image", imageUrl);
            succeeds = shareSucceeds;
        }
        if (listener == null) {
            return;
        }
        if (succeeds) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onError(this, ACTION_SHARE, new IllegalStateException("no share outcome set on " + name));
        }
    }

    /** Signs out: the identity is forgotten. */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; ShareSDK also clears the platform's web cookies when it is
        // true.
        db.removeAccount();
    }
}
