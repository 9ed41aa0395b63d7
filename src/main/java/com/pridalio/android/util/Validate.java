package com.pridalio.android.util;

import android.text.TextUtils;

/**
 * Argument and thread checks: each throws with the given message when the check fails.
 */
public final class Validate {
    private Validate() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnWorkerThread(String message) {
        if (UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
