/*
 * Handles the two in-package broadcasts sent by MyJPushReceiver and MyPushService. An
 * unread-update broadcast with a non-empty message asks the message manager to reload the unread
 * count, unless the account manager has unread updates disabled. A token-report broadcast with a
 * non-empty push ID passes it to the account manager for reporting.
 */
package com.ixvalix.movie.baseservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvalix.movie.data.manager.DataManager;

public class MyJPushReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String receiverAction = intent.getAction();
        if ("com.kyh.star.JPush_Update_Unread".equals(receiverAction)) {
            final String message = intent.getStringExtra("message");
            // Both checks must pass, and the disabled flag is read on every broadcast, so turning
            // it on stops later reloads right away.
            if (!TextUtils.isEmpty(message) && !DataManager.getInstance().getAccountManager().isUnreadUpdateDisabled()) {
                DataManager.getInstance().getMessageManager().loadUnreadCount(0, null);
            }
        } else if ("com.kyh.star.JPush_Report_Token".equals(receiverAction)) {
            String pushid = intent.getStringExtra("pushid");
            // The empty check is repeated here so any in-package sender of this action is held to
            // the same rule as the senders.
            if (!TextUtils.isEmpty(pushid)) {
                DataManager.getInstance().getAccountManager().reportPushId(pushid);
            }
        }
    }
}
