/*
 * Gathers device facts for the SDK: a stable device identifier, a country code and a few Build and
 * telephony values. getDeviceId is the only method that keeps state. It caches the identifier in
 * private SharedPreferences so it is computed once and reused across launches. The identifier is
 * derived from ANDROID_ID through getAndroidId, with a random UUID as the fallback.
 */
package com.pridalio.android.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public final class DeviceUtils {
    private static final String PREF_KEY_DEVICE_ID = "device_id";

    private DeviceUtils() {
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Being synchronized, concurrent first calls share one generated value, because apply()
     * updates the in-memory preferences before it returns.
     */
    public synchronized static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String deviceId = pref.getString(PREF_KEY_DEVICE_ID, null);
        if (deviceId == null) {
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                try {
                    // A name-based UUID from the ANDROID_ID bytes is the same each time for the
                    // same ANDROID_ID, so the identifier comes back even if the stored value is
                    // cleared.
                    deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
                } catch (UnsupportedEncodingException e) {
                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                // This branch runs when ANDROID_ID is unusable. The random value then lasts only
                // as long as the stored preference.
                deviceId = UUID.randomUUID().toString();
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_DEVICE_ID, deviceId);
            editor.apply();
        }
        return deviceId;
    }

    private static String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getCountryCode(Context ctx) {
        TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr == null) {
            // Without a TelephonyManager, the locale country is returned as is, possibly empty and
            // without the ZZ default.
            return Locale.getDefault().getCountry();
        }

        String simCountry = telephonyMgr.getSimCountryIso();
        if (TextUtils.isEmpty(simCountry)) {
            // get country for locale
            simCountry = Locale.getDefault().getCountry();
            // set default if unknown
            if (TextUtils.isEmpty(simCountry)) {
                simCountry = "ZZ";
            } else {
                simCountry = simCountry.toUpperCase();
            }
        } else {
            // Locale.ROOT keeps the upper-casing independent of the device language, so "us"
            // becomes "US".
            simCountry = simCountry.toUpperCase(Locale.ROOT);
        }

        return simCountry;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            // An absent telephony service gives an empty string rather than null.
            return "";
        }

        return manager.getNetworkOperatorName();
    }

    private static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Old platforms and known placeholder values yield no usable ANDROID_ID
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
                || (androidId == null)
                || "0000000000000000".equals(androidId) || "9774d56d682e549c".equals(androidId)) {
            return null;
        }
        return androidId;
    }
}
