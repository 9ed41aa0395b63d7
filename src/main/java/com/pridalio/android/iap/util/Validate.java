package com.pridalio.android.iap.util;

/**
 * The SDK's argument and thread checks ({@link com.pridalio.android.util.Validate}) under the name
 * the in-app purchase library uses.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object value, String message) {
        com.pridalio.android.util.Validate.notNull(value, message);
    }

    public static void notNullOrEmpty(String value, String message) {
        com.pridalio.android.util.Validate.notNullOrEmpty(value, message);
    }

    public static void runningOnWorkerThread(String message) {
        com.pridalio.android.util.Validate.runningOnWorkerThread(message);
    }
}
