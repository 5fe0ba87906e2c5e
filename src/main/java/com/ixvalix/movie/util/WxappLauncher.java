package com.ixvalix.movie.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixvalix.movie.R;

/**
 * Opens a page of a WeChat mini-program through WeChat's link scheme.
 */
public class WxappLauncher {

    public static void launch(Context context, String originalId, String pagePath) {
        // appid carries originalId, and a null pagePath is sent as an empty path parameter.
        Uri uri = new Uri.Builder().scheme("weixin").authority("dl").path("business/")
                .appendQueryParameter("appid", originalId)
                .appendQueryParameter("path", pagePath == null ? "" : pagePath).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The context may not be an activity, and starting from such a context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the weixin scheme.
            Toast.makeText(context, R.string.wxapp_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
