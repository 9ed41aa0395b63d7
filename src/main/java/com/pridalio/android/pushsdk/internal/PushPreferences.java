/*
 * Rebuilds a provider's registration from SharedPreferences. loadParams first reads the last app
 * key and user id from the shared "toast.pushsdk" file. It then opens the file that getPreferences
 * names for that app key, user and provider, and turns its stored server URL, provider settings,
 * agreements and locale fields back into PushParams. loadToken reads the token from the same file.
 * The Holder singleton has no context of its own, so callers must set context first.
 */
package com.pridalio.android.pushsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.api.ServerUrls;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Reads back what PushTokenApi stored after a successful registration: the last app key and user
 * ("toast.pushsdk") and, per app key, user and provider, the params and the token.
 */
public final class PushPreferences {
    /**
     * Set by each caller before a load.
     */
    public Context context;

    private PushPreferences() {
    }

    public static SharedPreferences getPreferences(Context context, String appKey, String userId, String provider) {
        // The three parts are joined with newlines and turned into a name-based UUID, so each app
        // key, user and provider gets its own fixed-length file name, and the same inputs always
        // reach the same file.
        String scope = appKey + "\n" + userId + "\n" + provider;
        return context.getSharedPreferences("toast.pushsdk."
                + UUID.nameUUIDFromBytes(scope.getBytes(Charset.forName("UTF-8"))), Context.MODE_PRIVATE);
    }

    /**
     * The token registered for these params, or null.
     */
    public String loadToken(PushParams params) {
        return getPreferences(context, params.getAppKey(), params.getUserId(), params.getPushType().getProvider())
                .getString("token", null);
    }

    /**
     * The params last registered with the provider, or null when none were.
     */
    public PushParams loadParams(String provider) {
        SharedPreferences last = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String appKey = last.getString("appKey", null);
        String userId = last.getString("uid", null);
        if (appKey == null || userId == null) {
            return null;
        }
        SharedPreferences prefs = getPreferences(context, appKey, userId, provider);
        String serverUrl = prefs.getString("serverUrl", null);
        // A scope with no stored server URL is treated as never registered.
        if (serverUrl == null) {
            return null;
        }
        PushType pushType;
        switch (provider) {
            case "GCM":
                pushType = PushType.gcm(prefs.getString("senderId", null));
                break;
            case "TENCENT":
                pushType = PushType.tencent(prefs.getLong("accessId", 0L), prefs.getString("accessKey", null));
                break;
            // Any provider other than GCM and TENCENT is built as ADM, which reads no provider
            // settings.
            default:
                pushType = PushType.adm();
                break;
        }
        PushParams.Builder builder = new PushParams.Builder(context, appKey, userId, pushType)
                .setServiceZone(ServerUrls.getZoneByUrl(serverUrl))
                .setNotificationAgreement(prefs.getBoolean("isNotificationAgreement", false))
                .setAdAgreement(prefs.getBoolean("isAdAgreement", false))
                .setNightAdAgreement(prefs.getBoolean("isNightAdAgreement", false));
        // Only keys that were stored are set, so when one is absent the builder keeps its default
        // instead of receiving null.
        if (prefs.contains("channel")) {
            builder.setChannel(prefs.getString("channel", null));
        }
        if (prefs.contains("country")) {
            builder.setCountry(prefs.getString("country", null));
        }
        if (prefs.contains("language")) {
            builder.setLanguage(prefs.getString("language", null));
        }
        return builder.build();
    }

    public static final class Holder {
        public static final PushPreferences INSTANCE = new PushPreferences();

        private Holder() {
        }
    }
}
