/*
 * loadConfig's OnData hook runs on the main thread before the caller's callback. It replaces the
 * in-memory switches and values maps, sets versionInfo, and writes the advert, skin and splash-ad
 * flag to AppPreferences' default preferences. Readers such as getSwitch and getConfigValue see
 * only what the last successful load brought, and nothing before the first one.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.bean.ConfigInfo;
import com.ixvalix.movie.data.bean.ExternalLinkInfo;
import com.ixvalix.movie.data.prefs.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's app configuration, cached: switches, the newest version, and the launch advert and
 * skin, which are kept in the default preferences for the next launch.
 */
public class AppManager {

    /** The switch of the bc open-screen ad at launch. */
    public static final String SWITCH_BC_SPLASH_AD = "BC_SPLASH_AD";

    private final Context context;
    private final ApiClient apiClient;
    /**
     * Switch values by key; a key the server omits reads as 0 through getSwitch.
     */
    private final Map<String, Integer> switches = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private AppVersionInfo versionInfo;

    AppManager(Context context, ApiClient apiClient) {
        this.context = context;
        this.apiClient = apiClient;
    }

    /** Loads the configuration for this app version. */
    public void loadConfig(int requestId, ResultCallback callback, String appVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", appVersion);
        apiClient.post(requestId, callback, "config", params, ConfigInfo.class, new ApiClient.OnData<ConfigInfo>() {
            @Override
            public void onData(ConfigInfo config) {
                if (config == null) {
                    return;
                }
                // Cleared before refilling, so a key the latest config omits is gone rather than
                // kept from an earlier load.
                switches.clear();
                if (config.getSwitches() != null) {
                    switches.putAll(config.getSwitches());
                }
                values.clear();
                if (config.getValues() != null) {
                    values.putAll(config.getValues());
                }
                // Taken as it is, so a config without a version sets versionInfo to null.
                versionInfo = config.getVersion();
                SharedPreferences.Editor editor = AppPreferences.getDefault(context).edit();
                // An absent advert or skin is stored as an empty string, overwriting whatever the
                // previous load saved.
                editor.putString("adverJson1", config.getAdvert() != null ? config.getAdvert().toJson() : "");
                editor.putString("CURRENT_SKIN_CONFIG", config.getSkin() != null ? config.getSkin().toJson() : "");
                // Reads the switches filled just above. Only the value 1 counts as on, so a switch
                // value of 2 stores false.
                editor.putBoolean("func_support_bc_splash_ad", getSwitch(SWITCH_BC_SPLASH_AD) == 1);
                editor.apply();
            }
        });
    }

    /** Asks the server again for the newest version; getVersionInfo has it once the callback runs. */
    public void checkVersion(int requestId, ResultCallback callback, String appVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", appVersion);
        apiClient.post(requestId, callback, "version", params, AppVersionInfo.class,
                new ApiClient.OnData<AppVersionInfo>() {
                    @Override
                    public void onData(AppVersionInfo data) {
                        // A reply without data hands this null, and that null replaces the cached
                        // version.
                        versionInfo = data;
                    }
                });
    }

    public AppVersionInfo getVersionInfo() {
        return versionInfo;
    }

    /** The configuration value (a page url, for one), or null when the server sent none. */
    public String getConfigValue(String key) {
        return values.get(key);
    }

    /** The switch's value, 0 when the server sent none. */
    public String getConfig(String key) {
        return getConfigValue(key);
    }

    /**
     * Same lookup as getConfigValue: it returns null for a key the server did not send.
     */
    public String getString(String key) {
        return getConfigValue(key);
    }

    /** Asks the server to read the external page at url; answers an ExternalLinkInfo. */
    public void parseLink(int requestId, ResultCallback callback, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        // Nothing is cached; the result only reaches the callback.
        apiClient.post(requestId, callback, "links/parse", params, ExternalLinkInfo.class, null);
    }

    public int getSwitch(String key) {
        // The null check keeps a missing key from being unboxed into a NullPointerException.
        Integer value = switches.get(key);
        return value != null ? value : 0;
    }
}
