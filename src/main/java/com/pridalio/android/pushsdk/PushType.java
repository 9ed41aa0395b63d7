/*
 * Names a push provider and holds the identity values it needs, which one static factory sets once
 * and getIdentity reads back by key.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.annotations.PushProvider;

import java.util.HashMap;
import java.util.Map;

public class PushType {
    private Map<String, Object> mIdentities;
    private String mProvider;

    private PushType(@PushProvider String push) {
        mProvider = push;
        mIdentities = new HashMap<String, Object>();
    }

    /**
     * Gives the same result as gcm: provider GCM with a senderId identity.
     */
    public static PushType fcm(final String senderId) {
        PushType pushType = new PushType("GCM");
        pushType.setIdentity("senderId", senderId);
        return pushType;
    }

    public static PushType gcm(final String senderId) {
        PushType pushType = new PushType("GCM");
        pushType.setIdentity("senderId", senderId);
        return pushType;
    }

    public static PushType tencent(final long accessId, final String accessKey) {
        PushType pushType = new PushType("TENCENT");
        // The long is boxed to Long in the map, so getIdentity("accessId") must be read as Long.
        pushType.setIdentity("accessId", accessId);
        pushType.setIdentity("accessKey", accessKey);
        return pushType;
    }

    /**
     * ADM holds no identities, so getIdentity returns null for every key.
     */
    public static PushType adm() {
        return new PushType("ADM");
    }

    private void setIdentity(@PushIdentityName String key, Object identity) {
        mIdentities.put(key, identity);
    }

    @SuppressWarnings("unchecked")
    public <T> T getIdentity(@PushIdentityName String key) {
        return (T) mIdentities.get(key);
    }

    @PushProvider
    public String getProvider() {
        return mProvider;
    }
}
