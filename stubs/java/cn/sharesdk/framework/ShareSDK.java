// Stand-in for ShareSDK (cn.sharesdk.framework): the third-party sign-in, no real service behind it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The platforms by name ("Wechat", "QQ", "SinaWeibo"), one instance each.
 */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        // Any name gets a platform here; ShareSDK answers null for unknown names.
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** Called as the app goes to the background; with no service behind it there is nothing to stop. */
    public static void stopSDK(Context context) {
    }
}
