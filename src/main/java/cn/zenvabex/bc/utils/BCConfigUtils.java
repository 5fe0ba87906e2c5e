/*
 * Collects the device, network and app values for an ad request. Some values are read from the
 * system on each call. Others (oaid, area, screen size) are static fields that the app must set
 * first and that read as null or 0 until then. Only the token is persisted.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device, network and screen values sent with each ad request.
 */
public class BCConfigUtils {

    /**
     * These statics are plain fields with no synchronization, so they are meant to be set once
     * during startup, before requests read them.
     */
    private static String sOaid;
    private static String sArea;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sScreenSize;

    public static String getOaid() {
        return sOaid;
    }

    public static void setOaid(String oaid) {
        sOaid = oaid;
    }

    public static String getArea() {
        return sArea;
    }

    public static void setArea(String area) {
        sArea = area;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion(Context context) {
        // The context is not used; the value comes from Build alone.
        return Build.VERSION.RELEASE;
    }

    public static String getCar(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This gives "" when the system has no telephony service. The operator name itself may
        // also be empty, for example with no SIM.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /** "WIFI", "CELLAR" for a mobile network, "NONE" when offline. */
    public static String getNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return BCAppConstant.NET_TYPE_NONE;
        }
        // Any connected type other than WIFI, ethernet included, is reported as the mobile value.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? BCAppConstant.NET_TYPE_WIFI : BCAppConstant.NET_TYPE_CELLAR;
    }

    public static int getScreenWidth() {
        // The value is 0 until setScreenWidth has run, and BCFeedMediaView and CustomerBigImgView
        // size their images from it.
        return sScreenWidth;
    }

    public static void setScreenWidth(int width) {
        sScreenWidth = width;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static void setScreenHeight(int height) {
        sScreenHeight = height;
    }

    public static void setScreenSize(float inches) {
        sScreenSize = inches;
    }

    public static String getVersionInfo(Context context) {
        try {
            // A missing package or any other error gives "", and so does a package with no
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** A random id made once per install. */
    public static String getBCToken(Context context) {
        // The token is kept in the "bc" shared preferences under "bcToken", so it lives until app
        // data is cleared.
        SharedPreferences preferences = context.getSharedPreferences("bc", Context.MODE_PRIVATE);
        String token = preferences.getString("bcToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes asynchronously; the in-memory preferences already hold the token, so
            // later calls in the same process get the same value.
            preferences.edit().putString("bcToken", token).apply();
        }
        return token;
    }

    public static String getUa(Context context) {
        try {
            // This can throw, for example when the WebView provider is missing or being updated;
            // the fallback is the JVM's http.agent property, which may be null.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first IPv4 address that is not a loopback, or "". */
    public static String getDeviceIp(Context context) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so IPv6 addresses are skipped; interfaces are
                    // tried in the order the system lists them.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
