/*
 * Reads the current default Locale on each call, so a later change to the default shows up in both
 * results.
 */
package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * The device's default locale.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
