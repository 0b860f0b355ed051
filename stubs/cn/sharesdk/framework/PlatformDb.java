/*
 * Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK), not the real library: the signed-in
 * account of a platform. Empty until Platform.authorize succeeds; then the values are made from
 * the platform name, e.g. for QQ: user id "QQ-user-id", name "QQ user", token "QQ-token". Icon,
 * gender and any other key (such as "unionid") stay null.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb() {
    }

    /** Called by Platform when sign-in succeeds. */
    synchronized void putAccount(String platformName) {
        values.put("userID", platformName + "-user-id");
        values.put("nickname", platformName + " user");
        values.put("token", platformName + "-token");
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    /** "m", "f" or null. */
    public String getUserGender() {
        return get("gender");
    }
}
