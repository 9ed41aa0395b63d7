/*
 * Stand-in for the Facebook SDK: its settings (application id, debug flag) and initialisation.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean debugEnabled;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A Facebook application id must be set");
        }
        applicationContext = context.getApplicationContext();
    }

    static String getApplicationId() {
        return applicationId;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
