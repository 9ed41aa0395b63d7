/*
 * Stand-in for the Facebook SDK: its settings (application id, debug flag) and initialisation.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /** The stand-in writes no log of its own, so the flag changes nothing. */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A Facebook application id must be set");
        }
    }

    static String getApplicationId() {
        return applicationId;
    }
}
