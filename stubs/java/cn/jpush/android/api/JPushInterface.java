// Stand-in for the JPush client SDK: the action and extra names and the calls the app uses; no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * resumePush and stopPush do nothing in this stub; JPush resumes and stops its push service with
 * them.
 */
public class JPushInterface {

    /** The connection to the push service changed; extra EXTRA_CONNECTION_CHANGE says whether it is up. */
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    /** The device got its registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** A custom message came; extra EXTRA_MESSAGE holds it, EXTRA_EXTRA its extras. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** A notification was shown; extra EXTRA_NOTIFICATION_ID holds its id. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** The user opened a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Resumes push (nothing to resume here). */
    public static void resumePush(Context context) {
    }

    /** Stops push (nothing to stop here). */
    public static void stopPush(Context context) {
    }

    /** The device's registration id: made once per install and kept. */
    public static String getRegistrationID(Context context) {
        // Made locally from a random UUID and kept in shared preferences; JPush assigns it from
        // its server.
        SharedPreferences preferences = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            preferences.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
