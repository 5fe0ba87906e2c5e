// Stand-in for ShareSDK's PlatformDb: the signed-in identity of one platform, as put by its caller.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The identity of a platform's account: user id, token, and values by key ("nickname", "icon",
 * "gender" m/f, "refresh_token", "unionid", "region").
 */
public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserId() {
        return get("userID");
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public synchronized void removeAccount() {
        values.clear();
    }
}
