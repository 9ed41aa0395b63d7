/*
 * Stand-in for the Tencent XG push SDK's manager. registerPush gives the device a token for the
 * configured access id, as the XG service would, kept until the access id changes; without an
 * access id and key it fails. The result comes back on the main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class XGPushManager {
    private XGPushManager() {
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        final long accessId = prefs.getLong("accessId", 0L);
        String accessKey = prefs.getString("accessKey", null);
        final String token;
        if (accessId <= 0L || accessKey == null || accessKey.isEmpty()) {
            token = null;
        } else {
            String key = "token." + accessId;
            String saved = prefs.getString(key, null);
            if (saved == null) {
                saved = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(accessId);
                prefs.edit().putString(key, saved).commit();
            }
            token = saved;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onFail(null, -502, "accessId or accessKey is not configured");
                } else {
                    callback.onSuccess(token, 0);
                }
            }
        });
    }
}
