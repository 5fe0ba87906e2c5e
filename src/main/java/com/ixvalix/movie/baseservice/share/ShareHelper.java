/*
 * Every public method ends in share, which gets the ShareSDK platform by name, installs a
 * PlatformActionListener and calls platform.share. Success and error come back on the activity's
 * UI thread as shareToFriend and onShareFailed on a ShareListener. Callers using ShareCallback are
 * adapted by listener(), which maps those calls to onShareSuccess, onShareCancel and onShareError.
 * Web shares pass a url, title and text, while image shares pass only the image, plus text for
 * Weibo.
 */
package com.ixvalix.movie.baseservice.share;

import android.app.Activity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a page to a social platform through ShareSDK and tells the listener how it went.
 */
public class ShareHelper {

    /** What the sharing screen hears back. */
    public interface ShareListener {
        /**
         * By default routes a completed share to onShareSuccess, so a listener may override either
         * name; share() calls only shareToFriend and onShareFailed.
         */
        default void shareToFriend() {
            onShareSuccess();
        }

        default void onShareSuccess() {
        }

        /**
         * Forwards to onShareCancel, so overriding either cancel name works.
         */
        default void onShareCancelled() {
            onShareCancel();
        }

        default void onShareCancel() {
        }

        /**
         * The only method a ShareListener must implement.
         */
        void onShareFailed();
    }

    /** What the movie page hears back. */
    public interface ShareCallback {
        default void onShareSuccess() {
        }

        default void onShareCancel() {
        }

        /**
         * Defaults to onShareFailed, so overriding either name receives the error.
         */
        default void onShareError() {
            onShareFailed();
        }

        default void onShareFailed() {
        }
    }

    /**
     * Results are delivered through this activity's runOnUiThread.
     */
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * These take url, title, text, imageUrl, the same order share() takes after the platform name.
     */
    public void shareToWechat(String url, String title, String text, String imageUrl, ShareListener listener) {
        share("Wechat", url, title, text, imageUrl, listener);
    }

    public void shareToWechatMoments(String url, String title, String text, String imageUrl, ShareListener listener) {
        share("WechatMoments", url, title, text, imageUrl, listener);
    }

    public void shareToQQ(String url, String title, String text, String imageUrl, ShareListener listener) {
        share("QQ", url, title, text, imageUrl, listener);
    }

    public void shareToWeibo(String url, String title, String text, String imageUrl, ShareListener listener) {
        share("SinaWeibo", url, title, text, imageUrl, listener);
    }

    public void shareToQzone(String url, String title, String text, String imageUrl, ShareListener listener) {
        share("QZone", url, title, text, imageUrl, listener);
    }

    /** Shares an image (a generated card) alone. */
    public void shareToWechat(String imageUrl, ShareListener listener) {
        // url, title and text are null, so only the image reaches platform.share.
        share("Wechat", null, null, null, imageUrl, listener);
    }

    public void shareToWechatCircle(String imageUrl, ShareListener listener) {
        share("WechatMoments", null, null, null, imageUrl, listener);
    }

    public void shareToQQ(String imageUrl, ShareListener listener) {
        share("QQ", null, null, null, imageUrl, listener);
    }

    /**
     * Unlike the other image shares, Weibo's also passes text.
     */
    public void shareToWeibo(String imageUrl, String text, ShareListener listener) {
        share("SinaWeibo", null, null, text, imageUrl, listener);
    }

    public void shareToQzone(String imageUrl, ShareListener listener) {
        share("QZone", null, null, null, imageUrl, listener);
    }

    /**
     * The ShareCallback overloads take imageUrl first and reorder to url-first when calling the
     * ShareListener versions; swapping the two orders would put the image in the url slot.
     */
    public void shareToWechat(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToWechat(url, title, text, imageUrl, listener(callback));
    }

    public void shareToWechatCircle(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToWechatMoments(url, title, text, imageUrl, listener(callback));
    }

    public void shareToQQ(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToQQ(url, title, text, imageUrl, listener(callback));
    }

    public void shareToWeibo(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToWeibo(url, title, text, imageUrl, listener(callback));
    }

    public void shareToQzone(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToQzone(url, title, text, imageUrl, listener(callback));
    }

    /** The topic page's names: a web page (image, title, text, url) or an image alone. */
    public void shareWechatWeb(String imageUrl, String title, String text, String url, ShareCallback callback) {
        // Resolves to the ShareCallback overload of shareToWechat, which the compiler picks by the
        // callback's type.
        shareToWechat(imageUrl, title, text, url, callback);
    }

    public void shareMomentsWeb(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToWechatCircle(imageUrl, title, text, url, callback);
    }

    public void shareWeiboWeb(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToWeibo(imageUrl, title, text, url, callback);
    }

    public void shareQQWeb(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToQQ(imageUrl, title, text, url, callback);
    }

    public void shareQzoneWeb(String imageUrl, String title, String text, String url, ShareCallback callback) {
        shareToQzone(imageUrl, title, text, url, callback);
    }

    public void shareWechatImage(String imageUrl, ShareCallback callback) {
        shareToWechat(imageUrl, listener(callback));
    }

    public void shareMomentsImage(String imageUrl, ShareCallback callback) {
        shareToWechatCircle(imageUrl, listener(callback));
    }

    public void shareWeiboImage(String imageUrl, String text, ShareCallback callback) {
        shareToWeibo(imageUrl, text, listener(callback));
    }

    public void shareQQImage(String imageUrl, ShareCallback callback) {
        shareToQQ(imageUrl, listener(callback));
    }

    public void shareQzoneImage(String imageUrl, String text, ShareCallback callback) {
        shareToQzone(imageUrl, listener(callback));
    }

    /**
     * Overrides exactly the entry points share() calls, bypassing the ShareListener defaults;
     * callback must be non-null, since it is used when a result arrives.
     */
    private static ShareListener listener(final ShareCallback callback) {
        return new ShareListener() {
            @Override
            public void shareToFriend() {
                callback.onShareSuccess();
            }

            @Override
            public void onShareCancelled() {
                callback.onShareCancel();
            }

            // Errors arrive at onShareError, whose default leads on to onShareFailed.
            @Override
            public void onShareFailed() {
                callback.onShareError();
            }
        };
    }

    private void share(String platformName, String url, String title, String text, String imageUrl,
                       final ShareListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share() is called, so a quick result still finds it.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // Moves the result onto the activity's UI thread, since the SDK may report from
                // another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.shareToFriend();
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShareFailed();
                    }
                });
            }
        });
        // Arguments go in title, text, url, imageUrl order, unlike the url-first order of this
        // class's public methods.
        platform.share(title, text, url, imageUrl);
    }
}
