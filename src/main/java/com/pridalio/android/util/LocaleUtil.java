package com.pridalio.android.util;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    /**
     * The country of the default locale, e.g. "KR"; empty when the locale names none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
