/*
 * Sends audit log entries through a single shared LogSender. Each entry is tagged with
 * application, device, launch and country details that are gathered once, when the singleton is
 * built. getInstance creates the instance on first use under LOCK. The constructor starts the
 * sender and collects the context values, and log copies them into every LogData before sending.
 */
package com.pridalio.android.ttba;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LogSender;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.ToastCore;
import com.pridalio.android.util.LocaleUtil;

import java.net.MalformedURLException;
import java.util.Map;

public class AuditLogger {
    private static final String TAG = "AuditLogger";

    private static final String ENDPOINT_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final ApiVersion API_VERSION = ApiVersion.V2;
    private static final String VERSION = "0.13.0";
    private static final String OS_NAME = "Android";
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    private static AuditLogger instance;
    private LogSender logger;

    private String appId;
    private String appName;
    private String appVersion;
    private String setupId;
    private String deviceId;
    private String launchedId;

    private String countryCode;

    private static final Object LOCK = new Object();

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * and ignore their argument.
     */
    public static AuditLogger getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AuditLogger(context);
            }
        }
        return instance;
    }

    private AuditLogger(Context context) {
        try {
            // Passing the application context keeps the long-lived sender from referencing a
            // short-lived caller context.
            logger = new LogSender(context.getApplicationContext(), ENDPOINT_URL,
                    API_VERSION, APP_KEY, VERSION);
            logger.start();

            appId = ApplicationInfo.getPackageName(context);
            appName = ApplicationInfo.getLabel(context);
            appVersion = ApplicationInfo.getVersionName(context);
            deviceId = ToastCore.getInstance().getDeviceId(context);
            setupId = ToastCore.getInstance().getInstallationId(context);
            launchedId = ToastCore.getInstance().getAppLaunchId();

            // Falls back to the locale's country when the SIM reports none, null included, because
            // TextUtils.isEmpty treats null and an empty string alike.
            countryCode = TelephonyInfo.getSimCountryIso(context);
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = LocaleUtil.getCountry();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom entries are applied after the fixed fields; a null map sends only the fixed fields.
     */
    public void log(String tag, LogLevel level, String message, Map<String, Object> custom) {
        if (logger == null) {
            return;
        }
        LogData data = new LogData();
        data.setTag(tag);
        data.setLevel(level);
        data.setMessage(message);
        data.putField("appID", appId);
        data.putField("appName", appName);
        data.putField("appVersion", appVersion);
        data.putField("os", OS_NAME);
        data.putField("osVersion", OS_VERSION);
        data.putField("deviceID", deviceId);
        data.putField("setupID", setupId);
        data.putField("launchedID", launchedId);
        data.putField("countryCode", countryCode);

        if (custom != null) {
            data.putAll(custom);
        }

        logger.send(data);
    }
}
