// Stand-in for the superplayer video cache proxy: plays each url directly, without a cache.
package com.superplayer.library;

import android.content.Context;

public class VideoCacheProxy {

    private static VideoCacheProxy instance;

    /** The proxy, caching under the given folder. */
    public static synchronized VideoCacheProxy getInstance(Context context, String cacheDir) {
        if (instance == null) {
            instance = new VideoCacheProxy();
        }
        return instance;
    }

    /** The url to play for the given url. */
    public String getProxyUrl(String url) {
        return url;
    }
}
