/*
 * Stand-in for the closed billing library's network helper: the device's country code (SIM, then
 * the locale), which the store sends as the purchase location.
 */
package com.nhnent.mobill.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static String getLocale(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
