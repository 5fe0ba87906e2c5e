/*
 * Network state checks and query-string building for ad requests.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.zenvabex.bc.model.BCNameValuePair;

import java.util.ArrayList;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Connected means the active network is up; it does not mean the internet is reachable.
        return info != null && info.isConnected();
    }

    /** Appends the pairs with a value to the url's query, URL-encoded. */
    public static String getUrl(String url, ArrayList<BCNameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // If the url already has a query, the first pair is joined with '&' instead of starting a
        // new query.
        char separator = url.contains("?") ? '&' : '?';
        for (BCNameValuePair pair : params) {
            if (pair != null && pair.getName() != null && pair.getValue() != null) {
                builder.append(separator).append(Uri.encode(pair.getName())).append('=').append(Uri.encode(pair.getValue()));
                separator = '&';
            }
        }
        return builder.toString();
    }
}
