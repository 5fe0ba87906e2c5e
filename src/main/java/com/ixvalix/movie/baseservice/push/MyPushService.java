/*
 * A started, unbound service that takes three control actions: report the push registration ID,
 * resume push, or stop push. The static helpers registerPush and resumePush build explicit intents
 * for it; the stop action has no helper. Resume saves the "JPush_resume" flag and stop removes it,
 * in each case before the matching SDK call, so the saved state follows the last command.
 */
package com.ixvalix.movie.baseservice.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixvalix.common.utils.LogUtils;
import com.ixvalix.movie.data.prefs.AppPreferences;

public class MyPushService extends Service {

    public MyPushService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps Service's default restart mode. After a restart the intent can be null, which the
        // check below skips.
        int ret = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if ("cn.jpush.android.intent.RegisterId".equals(intent.getAction())) {
                LogUtils.log("Notify", "Receiver report token come");
                // 注册Token
                reportPushId(getApplicationContext());

            } else if ("cn.jpush.android.intent.ResumePush".equals(intent.getAction()) ) {
                LogUtils.log("Notify", "Receiver resume come");
                // 恢复push
                AppPreferences.getDefault(getApplicationContext()).edit().putBoolean("JPush_resume", true).commit();
                JPushInterface.resumePush(getApplicationContext());

            } else if ("cn.jpush.android.intent.StopPush".equals(intent.getAction())) {
                LogUtils.log("Notify", "Receiver stop come");
                // 暂停push
                AppPreferences.getDefault(getApplicationContext()).edit().remove("JPush_resume").commit();
                JPushInterface.stopPush(getApplicationContext());

            }
        }
        return ret;
    }

    /**
     * Sends the same in-package report broadcast as MyJPushReceiver, so MyJPushReceiver2 forwards
     * the ID either way; nothing is sent while the SDK has no ID yet.
     */
    private void reportPushId(Context context) {
        String pushId = JPushInterface.getRegistrationID(context);
        LogUtils.log("Notify", "JPush id: " + (pushId == null ? "null" : pushId));
        if (!TextUtils.isEmpty(pushId)) {
            Intent intent = new Intent();
            intent.setAction("com.kyh.star.JPush_Report_Token");
            intent.setPackage(context.getPackageName());
            intent.putExtra("pushid", pushId);
            context.sendBroadcast(intent);
        }
    }

    public static void registerPush(Context context) {
        Intent intent = new Intent("cn.jpush.android.intent.RegisterId");  //加上Action
        // setClass makes the intent explicit, so it goes to this service. The action string is
        // what onStartCommand dispatches on.
        intent.setClass(context, MyPushService.class);
        context.startService(intent);
    }

    public static void resumePush(Context context) {
        Intent intent = new Intent("cn.jpush.android.intent.ResumePush");  //加上Action
        intent.setClass(context, MyPushService.class);
        context.startService(intent);
    }

}
