/*
 * Reads the answer from the static AppConfig.channel, so it is fixed for the build.
 */
package com.ixvalix.movie.helper;

import android.content.Context;

import com.ixvalix.common.utils.AppConfig;

/**
 * The build's distribution channel.
 */
public class ChannelUtils {

    /** The official build is the only one that is not a store partner's channel package. */
    public static boolean isChannelPackage(Context context) {
        // Calling equals on the constant tolerates a null channel, which counts as a channel
        // package.
        return !AppConfig.CHANNEL_OFFICIAL.equals(AppConfig.channel);
    }
}
