/*
 * Bridges the platform's activity lifecycle to an SDK-owned callback list. startTracking installs
 * one platform listener that forwards each event to every registered callback. onActivityStarted
 * can also be called directly. Both routes pass creation through created, which records each
 * activity so that it is counted and announced as created once. The weak-keyed map and
 * createdActivityCount are the shared state, changed under the class lock.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities and hands each lifecycle event on to the registered
 * callbacks. An activity that already existed when tracking began (a Unity activity) is fed in
 * through onActivityStarted, and counts as created the first time it is seen.
 */
public final class ActivityLifecycleTracker {
    /**
     * Copy-on-write, so callbacks can be added or removed while an event is being dispatched; a
     * running loop keeps iterating the list as it was when it began.
     */
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Weak keys let finished activities be collected; an entry means the activity has already been
     * counted.
     */
    private static final Map<Activity, Boolean> createdActivities =
            Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Only incremented, under the class lock, once per distinct activity; destroy events never
     * lower it.
     */
    private static int createdActivityCount;
    private static Application trackedApplication;

    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    private ActivityLifecycleTracker() {
    }

    /** Registers with the application once; later calls do nothing. */
    public static synchronized void startTracking(Application application) {
        // Guarded on the first application, so a second call registers nothing, even with a
        // different Application.
        if (trackedApplication != null) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Goes through the public method so a platform start also runs the created check:
                // an activity first seen here is counted and announced as created before started.
                ActivityLifecycleTracker.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    public static synchronized int getCreatedActivityCount() {
        return createdActivityCount;
    }

    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /** A null activity is ignored. */
    public static void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        created(activity);
        for (ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    private static void created(Activity activity) {
        synchronized (ActivityLifecycleTracker.class) {
            // put returns the previous value, so non-null means the activity was already recorded;
            // onActivityCreated followed by onActivityStarted for the same activity counts it
            // once.
            if (createdActivities.put(activity, Boolean.TRUE) != null) {
                return;
            }
            createdActivityCount++;
        }
        // The callbacks run after the synchronized block, so they are not invoked while the class
        // lock is held.
        for (ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity);
        }
    }
}
