/*
 * Static entry point that forwards to the ToastCore singleton and records whether initialization
 * has happened and whether debug mode is on.
 */
package com.pridalio.android;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.util.Validate;

import java.util.List;

public class ToastSdk {
    private static final String TAG = "ToastSdk";
    private static boolean debugMode;
    private static boolean initialized;

    private ToastSdk() {
    }

    @Deprecated
    public static void initialize(Context context) {
        // Only the first successful call initializes; later ones just log a warning. The flag is
        // set after init returns, so if init throws, a later call tries again.
        if (initialized) {
            ToastLog.w(TAG, "It has already been initialized.");
            return;
        }
        Validate.notNull(context, "context cannot be null.");
        ToastCore.getInstance().init(context);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        return ToastCore.getInstance().getContext();
    }

    public static void setDebugMode(boolean debug) {
        // Debug mode lowers the log level to DEBUG; turning it off sets WARN.
        ToastLog.setLogLevel(debug ? Log.DEBUG : Log.WARN);
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setUserId(String userId) {
        ToastCore.getInstance().setUserId(userId);
    }

    public static String getUserId() {
        return ToastCore.getInstance().getUserId();
    }

    public static String getSdkVersion() {
        return "0.13.0";
    }

    public static void setOptionalPolicies(List<String> optionalPolicies) {
        // A null list is ignored; getApplicationContext throws if initialize has not run.
        if (optionalPolicies != null) {
            ToastCore.getInstance().setOptionalPolicies(getApplicationContext(), optionalPolicies);
        }
    }
}
