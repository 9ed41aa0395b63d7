/*
 * Checks arguments and the INTERNET permission. notNull throws NullPointerException and
 * notNullOrEmpty throws IllegalArgumentException, and each message names the argument so the bad
 * parameter can be identified from the exception.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Argument checks; each throws on failure.
 */
public final class Validate {
    private static final String TAG = Validate.class.getSimpleName();

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String arg, String name) {
        // An empty string fails just as null does, but a string of spaces passes.
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * Checks that the app holds INTERNET. Without it: throws when shouldThrow, else logs a warning.
     */
    public static void hasInternetPermissions(Context context, boolean shouldThrow) {
        // A null context throws NullPointerException even when shouldThrow is false.
        notNull(context, "context");
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_DENIED) {
            String message = "No internet permissions granted for the app, please add "
                    + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
            if (shouldThrow) {
                throw new IllegalStateException(message);
            }
            // When not throwing, execution continues, and the caller goes on without the
            // permission.
            Logger.w(TAG, message);
        }
    }
}
