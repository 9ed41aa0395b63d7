/*
 * Turns a caller's log object into a fully stamped entry and hands it to the background pipeline.
 * Device and app facts (OS, app label, package, SIM country, language) are read once at
 * construction, and blank values are replaced by "unknown". The pipeline and its worker threads
 * also start at construction. Each log call adds the project key and version, merges the caller's
 * fields with the device fields, and enqueues the result.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.iap.logger.LogObject;
import com.pridalio.android.iap.logger.LoggerConfiguration;
import com.pridalio.android.iap.util.ApplicationHelper;

import java.util.HashMap;
import java.util.Map;

public final class DefaultLogger implements Logger {

    private final String mOs = "ANDROID";
    private final String mOsVersion = Build.VERSION.RELEASE;

    private final String mProjectKey;
    private String mProjectVersion;
    private String mApplicationName;
    private String mPackageName;
    private String mCountryCode;
    private String mLanguageCode;

    private InternalLogger mInternalLogger;

    public DefaultLogger(Context context, LoggerConfiguration configuration) {
        mProjectKey = configuration.getProjectKey();
        // Every entry is sent with this constant as its version, so the "0.0.0" fallback below
        // applies only if the constant is made blank.
        mProjectVersion = "1.5.2";
        mApplicationName = ApplicationHelper.getLabel(context);
        mPackageName = ApplicationHelper.getPackageName(context);
        mCountryCode = ApplicationHelper.getSimCountryCode(context);
        mLanguageCode = ApplicationHelper.getLanguageCode();

        // Creating the internal logger starts its receive and transfer threads and registers a
        // network listener, so each DefaultLogger instance runs its own set.
        mInternalLogger = new InternalLogger(context, mProjectKey);

        if (TextUtils.isEmpty(mProjectVersion)) {
            mProjectVersion = "0.0.0";
        }

        if (TextUtils.isEmpty(mApplicationName)) {
            mApplicationName = "unknown";
        }

        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = "unknown";
        }

        if (TextUtils.isEmpty(mCountryCode)) {
            mCountryCode = "unknown";
        }

        if (TextUtils.isEmpty(mLanguageCode)) {
            mLanguageCode = "unknown";
        }
    }

    @Override
    public void log(LogObject logObject, Map<? extends String, ?> userFields) {
        // build() rejects a blank project key or version, so a configuration without a project key
        // fails on the first log call.
        LogData logData = new LogData.Builder(logObject)
                .setProjectKey(mProjectKey)
                .setProjectVersion(mProjectVersion)
                .build();

        if (userFields == null) {
            userFields = new HashMap<String, String>();
        }

        Map<String, String> collectionData = new HashMap<>();
        collectionData.put("os", mOs);
        collectionData.put("osVersion", mOsVersion);
        collectionData.put("appName", mApplicationName);
        collectionData.put("appId", mPackageName);
        collectionData.put("countryCode", mCountryCode);
        collectionData.put("languageCode", mLanguageCode);
        collectionData.put("deviceModel", Build.MODEL);

        // Device fields are merged after the caller's fields, so a caller key such as "os" or
        // "appName" is overwritten by the collected value.
        logData.setCollectionData(userFields);
        logData.setCollectionData(collectionData);

        // Returns at once; the entry is dropped if the receive queue is full.
        mInternalLogger.log(logData);
    }
}
