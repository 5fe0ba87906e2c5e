// Stand-in for the superplayer video cache proxy: plays each url directly, without a cache.
package com.superplayer.library;

import android.content.Context;

public class b_2 {

    private static b_2 instance;

    /** The proxy, caching under the given folder. */
    public static synchronized b_2 a(Context context, String cacheDir) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** The url to play for the given url. */
    public String a(String url) {
        return url;
    }
}
