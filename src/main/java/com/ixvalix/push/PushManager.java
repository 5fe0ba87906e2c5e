/*
 * Holds the push platform, token and pending-bind flag in an eager singleton, and turns pushed
 * JSON messages into notifications. init must run first with a context, because handlePushMessage
 * returns early without one and manager() reads it. Each notification gets a new id from a
 * counter, and the id also serves as its PendingIntent request code. The id is recorded with the
 * message's actType, so notifications can later be cleared one at a time, by type, or all
 * together. Every public method is synchronized on the instance, so the counter, the map and the
 * fields change under one lock.
 */
package com.ixvalix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.login.SplashActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The device's push token and the "bind it once an account exists" flag; the notifications that
 * pushed messages show.
 */
public class PushManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PushManager INSTANCE = new PushManager();

    private int platform;
    private String token;
    private boolean pendingBind;
    /**
     * The application context is kept rather than the caller's, so an activity doesn't stay
     * referenced after it ends.
     */
    private Context context;
    /** The notifications shown, by id, with their message's actType. */
    private final Map<Integer, Integer> notifications = new HashMap<>();
    /**
     * Starts at 1 and rises with each message. Distinct request codes give each notification its
     * own PendingIntent, instead of one shared intent whose extras get replaced.
     */
    private int nextNotificationId = 1;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasPendingBind() {
        return pendingBind;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized int getPlatform() {
        return platform;
    }

    public synchronized void clearPendingBind() {
        pendingBind = false;
    }

    /** The data layer hands over the application context when it starts. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Shows a pushed message (a MessageNotifyInfo in JSON) as a notification that opens the launch
     * screen with the message; sound and vibration follow the system settings.
     */
    public synchronized void handlePushMessage(String json) {
        MessageNotifyInfo info = MessageNotifyInfo.fromJson(json, MessageNotifyInfo.class);
        // Unparsable JSON, or a push before init, is dropped and shows nothing.
        if (info == null || context == null) {
            return;
        }
        int id = nextNotificationId++;
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The raw JSON goes to the launch screen under this key.
        intent.putExtra("MyPushReceiverNotifyKey", json);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        SharedPreferences settings = AppPreferences.getSystemSettings(context);
        // Both settings default to on when never set.
        boolean vibrate = settings.getBoolean("message_vibrate", true);
        boolean sound = settings.getBoolean("message_sound", true);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Vibration on and sound off give "push_vibrate"; both off give "push". A channel
            // keeps its sound and vibration once created, so each combination needs its own id.
            String channelId = "push" + (vibrate ? "_vibrate" : "") + (sound ? "_sound" : "");
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (!sound) {
                // Clearing the channel's sound is how a silent channel is made; vibration is set
                // by the line above.
                channel.setSound(null, null);
            }
            manager().createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before channels, sound and vibration are chosen for each notification through the
            // defaults flags.
            builder = new Notification.Builder(context)
                    .setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0) | (sound ? Notification.DEFAULT_SOUND : 0));
        }
        // With no title, the app name is used. Auto-cancel removes the notification when it is
        // tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(info.getTitle() != null ? info.getTitle() : context.getString(R.string.app_name))
                .setContentText(info.getContent())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager().notify(id, builder.build());
        // Recorded after notify, so clearNotificationsByType can find this id by its actType.
        notifications.put(id, info.getActType());
    }

    public synchronized void clearNotification(int id) {
        manager().cancel(id);
        notifications.remove(id);
    }

    public synchronized void clearAllNotifications() {
        // cancelAll also removes notifications this map never recorded, then the map is emptied.
        manager().cancelAll();
        notifications.clear();
    }

    /** Clears the notifications of the messages of this actType. */
    public synchronized void clearNotificationsByType(int type) {
        Iterator<Map.Entry<Integer, Integer>> entries = notifications.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, Integer> entry = entries.next();
            // The stored Integer is unboxed and compared by value with type.
            if (entry.getValue() == type) {
                manager().cancel(entry.getKey());
                // Removing through the iterator lets the loop continue without a
                // ConcurrentModificationException.
                entries.remove();
            }
        }
    }

    /**
     * Reads the context, so it must not run before init.
     */
    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
