/*
 * Holds process-wide state: the application context, the project id and service zone from manifest
 * meta-data, the Launching client, several identifiers and the user id. init stores the context,
 * starts activity tracking and reads meta-data. Only when a project id is set does it create the
 * Launching client and fetch its info on DailyJobRunner's worker thread, which may then start a
 * LogUploader. Device and installation ids are read from a SecurePreferences store, or generated
 * and written there; the fallback id and app launch id last only for the process. User id changes
 * are announced through LocalBroadcastManager.
 */
package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.launching.LaunchConfig;
import com.pridalio.android.launching.Launching;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.upload.LogUploader;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.Validate;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ToastCore {
    public static final String ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED";
    private static final String KEY_DEVICE_ID = "com.pridalio.DeviceId";
    private static final String KEY_INSTALLATION_ID = "com.pridalio.InstallationId";
    private static final String META_PROJECT_ID = "com.pridalio.sdk.ToastProjectId";
    private static final String META_SERVICE_ZONE = "com.pridalio.sdk.launching.ServiceZone";
    private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";
    private static final String TAG = "ToastCore";
    private String appLaunchId;
    private Context context;
    private String deviceId;
    private String fallbackId;
    private String installationId;
    private LogUploader indicatorCollector;
    private Launching launchingManager;
    private final Object lock = new Object();
    private String projectId;
    private SecurePreferences preferences;
    /**
     * Stays REAL unless manifest meta-data names another known zone.
     */
    private ServiceZone serviceZone = ServiceZone.REAL;
    private String userId;

    private static class Holder {
        private static final ToastCore INSTANCE = new ToastCore();
    }

    private ToastCore() {
    }

    public static ToastCore getInstance() {
        return Holder.INSTANCE;
    }

    void init(Context context) {
        // startTracking below casts this application context to Application.
        this.context = context.getApplicationContext();
        startTracking((Application) this.context);
        // Must come before the Launching client is built, since it fills projectId and
        // serviceZone.
        readMetaData(context);
        // Without a project id no Launching client exists, so getLaunching and getLaunchConfig
        // fail their null check and setOptionalPolicies does nothing.
        if (!TextUtils.isEmpty(this.projectId)) {
            this.launchingManager = new Launching(context, this.serviceZone, this.projectId);
            startLaunching(context);
        }
    }

    public Context getContext() {
        if (this.context != null) {
            return this.context;
        }
        throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
    }

    private void startLaunching(final Context context) {
        Validate.notNull(this.projectId, "Project Id cannot be null or empty.");
        Validate.notNull(this.launchingManager, "Launching cannot be null or empty.");
        final Launching launching = this.launchingManager;
        // getInfo runs on the runner's single worker thread, which startIndicatorCollector
        // requires.
        DailyJobRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LaunchingInfo launchingInfo = launching.getInfo();
                // The collector starts, with a null list, only when info came back and is not
                // ready; a null answer starts nothing.
                if (launchingInfo != null && !launchingInfo.isReady()) {
                    ToastCore.this.startIndicatorCollector(context, null);
                }
            }
        });
    }

    private void startIndicatorCollector(Context context, List<String> list) {
        Validate.runningOnWorkerThread(ToastCore.class.getCanonicalName() + "#startIndicatorCollector() method should be called from the worker thread");
        try {
            // Each call builds a new uploader and replaces the one kept here. On
            // MalformedURLException the trace is printed and no uploader starts.
            this.indicatorCollector = new LogUploader(context, this.serviceZone);
            this.indicatorCollector.start(list);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    void setOptionalPolicies(final Context context, final List<String> list) {
        if (this.launchingManager != null) {
            final Launching launching = this.launchingManager;
            DailyJobRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LaunchingInfo launchingInfo = launching.getInfo();
                    if (launchingInfo != null && launchingInfo.isReady()) {
                        // Optional indicators minus those named in the given policies
                        ArrayList<String> indicators = new ArrayList<>(Arrays.asList(new String[]{"appDetail", "macAddr", "bthList"}));
                        // For policies ["macAddr"] the collector gets ["appDetail", "bthList"];
                        // for an empty list it gets all three.
                        indicators.removeAll(list);
                        ToastCore.this.startIndicatorCollector(context, indicators);
                    }
                }
            });
        }
    }

    public LaunchingInfo getLaunching() {
        // Fails when called off a worker thread, or when init made no Launching client.
        Validate.runningOnWorkerThread(ToastCore.class.getCanonicalName() + "#getLaunching() method should be called from the worker thread");
        Validate.notNull(this.launchingManager, "Launching cannot be null or empty.");
        return this.launchingManager.getInfo();
    }

    /**
     * The indicator settings of the launching answer; null when there is none. Worker thread only,
     * as getLaunching.
     */
    public LaunchConfig getLaunchConfig() {
        LaunchingInfo launchingInfo = getLaunching();
        return launchingInfo != null ? launchingInfo.getLaunchConfig() : null;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public synchronized String getInstallationId(Context context) {
        // The first call in a process reads the stored id, or takes a new random UUID when none is
        // stored, and writes it back, so the same id returns across restarts.
        if (this.installationId == null) {
            SecurePreferences prefs = getPreferences(context);
            this.installationId = prefs.getString(KEY_INSTALLATION_ID, generateUuid());
            prefs.putString(KEY_INSTALLATION_ID, this.installationId);
        }
        return this.installationId;
    }

    public synchronized String getFallbackId() {
        // Random and kept only in memory, so it changes each time the process starts.
        if (this.fallbackId == null) {
            this.fallbackId = generateUuid();
        }
        return this.fallbackId;
    }

    /**
     * Null until an activity has been created after init; see startTracking.
     */
    public String getAppLaunchId() {
        return this.appLaunchId;
    }

    public synchronized String getDeviceId(Context context) {
        UUID uuid;
        if (this.deviceId == null) {
            SecurePreferences prefs = getPreferences(context);
            this.deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (this.deviceId == null) {
                // Derived from ANDROID_ID when available, otherwise a random UUID
                String androidId = DeviceInfo.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        // nameUUIDFromBytes makes a name-based UUID, so the same ANDROID_ID always
                        // yields the same device id.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        uuid = null;
                    }
                } else {
                    uuid = null;
                }
                this.deviceId = uuid == null ? generateUuid() : uuid.toString();
                // Stored once, so later calls and later runs return this value even if ANDROID_ID
                // changes.
                prefs.putString(KEY_DEVICE_ID, this.deviceId);
            }
        }
        return this.deviceId;
    }

    public void setUserId(String userId) {
        synchronized (this.lock) {
            // TextUtils.equals treats two nulls as equal, so setting the same id again, or null
            // twice, sends nothing.
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;
                Intent intent = new Intent(ACTION_USER_ID_CHANGED);
                // Queued rather than sent, so receivers run later on the main thread; getContext
                // throws if init has not run.
                LocalBroadcastManager.getInstance(getContext()).enqueueIntent(intent);
            }
        }
    }

    public String getUserId() {
        String currentUserId;
        // Reads under the same lock as setUserId so the latest value is seen from any thread.
        synchronized (this.lock) {
            currentUserId = this.userId;
        }
        return currentUserId;
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private synchronized SecurePreferences getPreferences(Context context) {
        // Created with the first caller's context; contexts passed by later callers are ignored.
        if (this.preferences == null) {
            this.preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return this.preferences;
    }

    private void startTracking(Application application) {
        ActivityLifecycleTracker.startTracking(application);
        // If an activity was already created when tracking started, the launch id is set now.
        // Otherwise the callback below sets it on the first onActivityCreated and then unregisters
        // itself, so later activities keep the same id.
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            this.appLaunchId = generateUuid();
            return;
        }
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity) {
                ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                ToastCore.this.appLaunchId = ToastCore.generateUuid();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void readMetaData(Context context) {
        Bundle metaData;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Without GET_META_DATA, metaData would be null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values that are missing or not strings are skipped, and an unknown zone name falls
            // back to REAL. If the package is not found, projectId stays null and the zone stays
            // REAL.
            if (applicationInfo != null && (metaData = applicationInfo.metaData) != null) {
                Object projectIdValue = metaData.get(META_PROJECT_ID);
                if (projectIdValue instanceof String) {
                    this.projectId = (String) projectIdValue;
                }
                Object serviceZoneValue = metaData.get(META_SERVICE_ZONE);
                if (serviceZoneValue instanceof String) {
                    this.serviceZone = ServiceZone.toServiceZone((String) serviceZoneValue, ServiceZone.REAL);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
