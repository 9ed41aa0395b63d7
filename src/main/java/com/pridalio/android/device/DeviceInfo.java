package com.pridalio.android.device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * ANDROID_ID, or null when the device gives none or a known placeholder value that many
     * devices share.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || "0000000000000000".equals(androidId) || "9774d56d682e549c".equals(androidId)) {
            return null;
        }
        return androidId;
    }
}
