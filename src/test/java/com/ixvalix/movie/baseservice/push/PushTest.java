package com.ixvalix.movie.baseservice.push;

import static com.ixvalix.movie.StartScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.login.SplashActivity;
import com.ixvalix.movie.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push id reaches the server, a pushed message becomes a notification and refreshes the
 * unread count, notifications are cleared; opening one routes its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String WEB_PAGE = "http://127.0.0.1:8866/api/page/news";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a broadcast as the push SDK does, and lets the receivers run. */
    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void push(int actType, String actValue) {
        broadcast(new Intent(JPushInterface.e).putExtra(JPushInterface.t, "{\"actType\":" + actType
                + ",\"actValue\":\"" + actValue + "\",\"title\":\"新消息\",\"content\":\"影评人老张 关注了你\"}"));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The app registers for push when it starts; the id goes to the server with the account. */
    @Test
    public void registrationIdReachesTheServer() {
        signIn("13800000002");
        initApp();
        Robolectric.buildService(MyPushService.class, shadowOf(app()).getNextStartedService()).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        String pushId = JPushInterface.d(app());
        TestSupport.idleUntil(() -> Integer.valueOf(1002).equals(TestSupport.server().app.pushUser(pushId)));
    }

    @Test
    public void messageShowsNotificationAndRefreshesUnreadCount() {
        signIn("13800000001");
        push(4, WEB_PAGE);
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("影评人老张 关注了你", notification.extras.getString(Notification.EXTRA_TEXT));
        TestSupport.idleUntil(() -> DataManager.getInstance().getMessageManager().getUnreadCount() == 2);
    }

    /** ClearNotifys clears one type's notifications, or all of them with -1. */
    @Test
    public void clearNotifysByTypeAndAll() {
        signIn(null);
        push(4, WEB_PAGE);
        push(1, "11");
        broadcast(new Intent("cn.jpush.android.intent.ClearNotifys").putExtra("type", 1));
        assertEquals(1, notifications().size());
        String left = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent()
                .getStringExtra("MyPushReceiverNotifyKey");
        assertEquals(4, MessageNotifyInfo.fromJson(left, MessageNotifyInfo.class).getActType());
        broadcast(new Intent("cn.jpush.android.intent.ClearNotifys").putExtra("type", -1));
        assertEquals(0, notifications().size());
    }

    /** The notification opens the launch screen, which hands the message to the open main screen. */
    @Test
    public void openingNotificationRoutesTheMessage() {
        signIn(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push(4, WEB_PAGE);
        Intent open = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertStarts(SplashActivity.class, open);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent page = awaitStarted(main);
        assertStarts(MovieWebActivity.class, page);
        assertEquals(WEB_PAGE, page.getStringExtra("url"));
        assertTrue(splash.isFinishing());
    }
}
