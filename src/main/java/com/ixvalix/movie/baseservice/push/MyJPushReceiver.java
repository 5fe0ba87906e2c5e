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
        Bundle bundle = pIntent.getExtras();
        if (JPushInterface.b.equals(pIntent.getAction())) {
            // 注册Token
            reportPushId(pContext);

        } else if (JPushInterface.e.equals(pIntent.getAction())) {
            // 收到message
            handlePushMessage(pContext ,bundle);

        } else if (JPushInterface.f.equals(pIntent.getAction())) {
            // 收到通知
            int id = bundle.getInt(JPushInterface.x);

        } else if (JPushInterface.g.equals(pIntent
                .getAction())
                    || JPushInterface.E.equals(pIntent.getAction())) {
            // 用户点击通知

        } else if (JPushInterface.a.equals(pIntent
                .getAction())) {
            // 连接状态消息包
            boolean connected = pIntent.getBooleanExtra(JPushInterface.k_2, false);

        } else if ("cn.jpush.android.intent.ClearNotify".equals(pIntent.getAction())) {
            clearNotification(pContext, bundle);

        } else if ("cn.jpush.android.intent.ClearNotifys".equals(pIntent.getAction())) {
            clearNotificationsByType(pContext, bundle);
        }
    }

    private void reportPushId(Context context) {
        String pushId = JPushInterface.d(context);
        LogUtils.log("Notify", "JPush id: " + (pushId == null ? "null" : pushId));
        if (!TextUtils.isEmpty(pushId)) {
            Intent intent = new Intent();
            intent.setAction("com.kyh.star.JPush_Report_Token");
            intent.setPackage(context.getPackageName());
            intent.putExtra("pushid", pushId);
            context.sendBroadcast(intent);
        }
    }

    private void handlePushMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.t);
        String extras = bundle.getString(JPushInterface.w);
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
        int nitifyId = bundle.getInt("nitifyid");
        LogUtils.log("Notify", "Receiver nitifyid:" + nitifyId);
        DataManager.getInstance().getPushManager().clearNotification(nitifyId);
    }

    private void clearNotificationsByType(Context context, Bundle bundle) {
        int type = bundle.getInt("type");
        // -1 clears all notifications
        if (-1 == type) {
            DataManager.getInstance().getPushManager().clearAllNotifications();
        } else {
            DataManager.getInstance().getPushManager().clearNotificationsByType(type);
        }
    }
}
