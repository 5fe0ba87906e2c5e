/*
 * Receives JPush SDK broadcasts and routes each by its intent action. A registration event reads
 * the current registration ID and rebroadcasts it inside this app's package. A custom message goes
 * to the push manager and then fires an in-package unread-update broadcast. Two extra actions
 * clear one notification by id or clear notifications by type. The notification-received,
 * opened/clicked and connection-change actions are matched, but their branches only read values
 * from the intent. MyJPushReceiver2 listens for the two rebroadcast actions and does the follow-up
 * work.
 */
package com.ixvalix.movie.baseservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixvalix.common.utils.LogUtils;
import com.ixvalix.movie.data.manager.DataManager;

public class MyJPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        LogUtils.log("Notify", "Receiver come");
        // The extras bundle is read once and passed to the helpers; the message,
        // notification-received and clear branches assume the intent carries extras.
        Bundle bundle = pIntent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(pIntent.getAction())) {
            // 注册Token
            reportPushId(pContext);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(pIntent.getAction())) {
            // 收到message
            handlePushMessage(pContext ,bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(pIntent.getAction())) {
            // 收到通知
            int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(pIntent
                .getAction())
                    || JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION.equals(pIntent.getAction())) {
            // 用户点击通知

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(pIntent
                .getAction())) {
            // 连接状态消息包
            boolean connected = pIntent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);

        } else if ("cn.jpush.android.intent.ClearNotify".equals(pIntent.getAction())) {
            // Handles one notification; the plural "ClearNotifys" action below handles a whole
            // type or all notifications.
            clearNotification(pContext, bundle);

        } else if ("cn.jpush.android.intent.ClearNotifys".equals(pIntent.getAction())) {
            clearNotificationsByType(pContext, bundle);
        }
    }

    /**
     * Asks the SDK for the current registration ID instead of reading it from the intent. A null
     * or empty ID is only logged, so no report is sent until the SDK has an ID.
     */
    private void reportPushId(Context context) {
        String pushId = JPushInterface.getRegistrationID(context);
        LogUtils.log("Notify", "JPush id: " + (pushId == null ? "null" : pushId));
        if (!TextUtils.isEmpty(pushId)) {
            Intent intent = new Intent();
            intent.setAction("com.kyh.star.JPush_Report_Token");
            // Setting the package limits delivery to this app's own receivers, where
            // MyJPushReceiver2 forwards the ID to the account manager.
            intent.setPackage(context.getPackageName());
            intent.putExtra("pushid", pushId);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The push manager gets the message before the broadcast is sent, so listeners that reload
     * unread counts run after it has been handled; an empty message does neither.
     */
    private void handlePushMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(message)) {
            DataManager.getInstance().getPushManager().handlePushMessage(message);
            Intent intent = new Intent();
            intent.setAction("com.kyh.star.JPush_Update_Unread");
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        }
    }

    private void clearNotification(Context context, Bundle bundle) {
        // The key must match the sender's spelling exactly. A missing key makes Bundle.getInt
        // return 0, so notification 0 is cleared.
        int notifyId = bundle.getInt("nitifyid");
        LogUtils.log("Notify", "Receiver nitifyid:" + notifyId);
        DataManager.getInstance().getPushManager().clearNotification(notifyId);
    }

    private void clearNotificationsByType(Context context, Bundle bundle) {
        // A missing "type" extra reads as 0, which goes to clearNotificationsByType(0), not to
        // clear-all.
        int type = bundle.getInt("type");
        // -1 clears all notifications
        if (-1 == type) {
            DataManager.getInstance().getPushManager().clearAllNotifications();
        } else {
            DataManager.getInstance().getPushManager().clearNotificationsByType(type);
        }
    }
}
