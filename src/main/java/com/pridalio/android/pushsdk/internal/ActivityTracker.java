package com.pridalio.android.pushsdk.internal;

import android.app.Application;
import android.content.Context;

import com.pridalio.android.application.ActivityLifecycleTracker;

/**
 * Starts following the app's activities once the SDK registers; the SDK core's tracker does the
 * following.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ActivityLifecycleTracker.startTracking((Application) app);
        }
    }
}
