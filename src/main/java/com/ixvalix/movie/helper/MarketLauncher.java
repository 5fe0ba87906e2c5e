package com.ixvalix.movie.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the device's app market; throws when no market app is installed.
 */
public class MarketLauncher {

    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK opens the market in its own task instead of on top of this activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
