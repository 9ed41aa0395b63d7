/*
 * Stand-in for the Tencent XG push SDK's configuration: keeps the access id and key on the device.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the debug flag, access id and key in shared preferences, which XGPushManager.registerPush
 * reads back.
 */
public final class XGPushConfig {
    static final String PREFS = "com.tencent.android.tpush";

    private XGPushConfig() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("accessKey", accessKey).apply();
    }
}
