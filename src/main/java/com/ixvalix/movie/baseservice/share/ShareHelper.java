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
        void shareToFriend();

        void onShareCancelled();

        void onShareFailed();
    }

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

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

    private void share(String platformName, String url, String title, String text, String imageUrl,
                       final ShareListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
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
        platform.share(title, text, url, imageUrl);
    }
}
