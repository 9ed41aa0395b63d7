package com.pridalio.android.iap.util;

import android.text.TextUtils;

import com.pridalio.android.util.UiThreadHelper;

/**
 * Argument and thread checks that throw when they fail.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnWorkerThread(String message) {
        if (UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
