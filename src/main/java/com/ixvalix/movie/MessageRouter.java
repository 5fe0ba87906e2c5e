/*
 * Hands a message from a web page to MessageNotifyHandler with event id 0, so it opens the same
 * pages a push opens.
 */
package com.ixvalix.movie;

import android.app.Activity;

import com.ixvalix.movie.data.bean.MessageNotifyInfo;

/**
 * Opens the page that a message handed over by a web page designates.
 */
public class MessageRouter {

    public static void route(Activity activity, MessageNotifyInfo info) {
        MessageNotifyHandler.handle(activity, info, 0);
    }
}
