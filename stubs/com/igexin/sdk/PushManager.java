/*
 * Stand-in for com.igexin.sdk.PushManager (Getui push SDK), not the real library: no push service
 * is started; the client id is a random UUID made on first use and kept in SharedPreferences
 * ("igexin", key "clientid"), so it stays the same for this install.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "igexin";
    private static final String KEY_CLIENT_ID = "clientid";
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** 初始化推送服务: nothing to start here. */
    public void initialize(Context context) {
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = sp.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }
}
