/*
 * Turns the activity start and stop callbacks of one Application into foreground and background
 * events by counting started activities in static state. startTracking registers callbacks on a
 * new application, unregisters those on the previous one and resets the count.
 * setActivityLifecycleListener sets the single listener that hears the events, and it can be
 * called before or after tracking starts.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities and reports when the app enters the foreground (0 to 1) or the
 * background (1 to 0). Tracking the same application again does nothing.
 */
public final class ActivityLifecycleTracker {
    private static Application sApplication;
    private static Application.ActivityLifecycleCallbacks sCallbacks;
    private static int sStartedCount;
    private static ActivityLifecycleListener sListener;

    public interface ActivityLifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private ActivityLifecycleTracker() {
    }

    public static synchronized void startTracking(Application application) {
        if (application == sApplication) {
            return;
        }
        if (sApplication != null) {
            // Only the latest application's callbacks stay registered, so events from the old
            // application stop.
            sApplication.unregisterActivityLifecycleCallbacks(sCallbacks);
        }
        sApplication = application;
        // The count restarts at zero because the new callbacks have not seen which activities are
        // already started.
        sStartedCount = 0;
        sCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old count, so only the first start reports foreground:
                // a change from 0 to 1 fires, but 1 to 2 does not.
                if (sStartedCount++ == 0 && sListener != null) {
                    sListener.onEnterForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 guard keeps a stop whose start was never counted, such as one for an
                // activity started before tracking began, from driving the count negative.
                if (sStartedCount > 0 && --sStartedCount == 0 && sListener != null) {
                    sListener.onEnterBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(sCallbacks);
    }

    public static void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        sListener = listener;
    }
}
