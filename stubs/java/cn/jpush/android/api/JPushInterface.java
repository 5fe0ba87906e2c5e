// Stand-in for the JPush client SDK: its action and extra names under the obfuscated names the app calls; no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    /** The connection to the push service changed; extra k_2 says whether it is up. */
    public static final String a = "cn.jpush.android.intent.CONNECTION";
    /** The device got its registration id. */
    public static final String b = "cn.jpush.android.intent.REGISTRATION";
    /** A custom message came; extra t holds it, w its extras. */
    public static final String e = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** A notification was shown; extra x holds its id. */
    public static final String f = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** The user opened a notification. */
    public static final String g = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String E = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION";
    public static final String x = "cn.jpush.android.NOTIFICATION_ID";
    public static final String t = "cn.jpush.android.MESSAGE";
    public static final String w = "cn.jpush.android.EXTRA";
    public static final String k_2 = "cn.jpush.android.CONNECTION_CHANGE";

    /** Resumes push (nothing to resume here). */
    public static void b(Context context) {
    }

    /** Stops push (nothing to stop here). */
    public static void c(Context context) {
    }

    /** The device's registration id: made once per install and kept. */
    public static String d(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            preferences.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
