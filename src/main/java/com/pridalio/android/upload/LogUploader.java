/*
 * Uploads a daily snapshot of device and app details to two log channels, a feature log and an app
 * detail log, each with its own LogSender key from Endpoints. start reads the launch configuration
 * on a worker thread, creates a DataCenter and the senders for whichever channels are enabled,
 * tells the DataCenter which LogFields to collect, and registers a daily job. That job calls
 * sendDetails, which reads every field from the DataCenter and splits it into a feature-name
 * payload and a legacy-name payload, one per sender.
 */
package com.pridalio.android.upload;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.DailyJobRunner;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogSender;
import com.pridalio.android.launching.LaunchConfig;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogUploader {
    private final Context context;
    private DataCenter dataCenter;

    private LogSender featureLogger;
    /**
     * Names from the launch config. Besides choosing the collected fields, they are passed to
     * sendDetails, which leaves out any field whose feature name is in this list.
     */
    private List<String> featureNames;

    private LogSender appDetailLogger;
    private List<String> appDetailNames;

    private final Endpoints endpoints;

    /*
     * Constructors
     */
    public LogUploader(Context context, ServiceZone serviceZone) {
        this.context = context;
        this.endpoints = new Endpoints(serviceZone);
    }

    /*
     * Public Methods
     */
    public void start(List<String> excludedFeatureNames) throws MalformedURLException {
        Validate.runningOnWorkerThread(LogUploader.class.getCanonicalName()
                + "#start() method should be called from the worker thread");

        // Nothing is created or scheduled when the config is missing or both channels are off, so
        // dataCenter and both senders stay null.
        LaunchConfig launchConfig = ToastCore.getInstance().getLaunchConfig();
        if (launchConfig == null) {
            return;
        }
        boolean isFeatureLogEnabled = launchConfig.isFeatureLogEnabled();
        boolean isAppDetailLogEnabled = launchConfig.isAppDetailLogEnabled();
        if (!isFeatureLogEnabled && !isAppDetailLogEnabled) {
            return;
        }

        dataCenter = new DataCenter(context);
        if (isFeatureLogEnabled) {
            // Both senders share the URL, API version and secret and differ only in the key
            // passed.
            featureLogger = new LogSender(context,
                    endpoints.getUrl(),
                    endpoints.getApiVersion(),
                    endpoints.getFeatureKey(),
                    endpoints.getSecret());
            featureLogger.start();

            featureNames = launchConfig.getFeatureNames();
        }
        if (isAppDetailLogEnabled) {
            appDetailLogger = new LogSender(context,
                    endpoints.getUrl(),
                    endpoints.getApiVersion(),
                    endpoints.getAppDetailKey(),
                    endpoints.getSecret());
            appDetailLogger.start();

            appDetailNames = launchConfig.getAppDetailNames();
        }

        // fields named in both the feature list and the app detail list
        List<LogField> fields = resolveFields(isFeatureLogEnabled ? featureNames : null,
                isAppDetailLogEnabled ? appDetailNames : null);

        // The collected fields are the known names from excludedFeatureNames first, then the
        // fields common to both config lists. The LinkedHashSet keeps that order and drops
        // repeats, and unknown names are skipped.
        Set<LogField> fieldSet = new LinkedHashSet<>();
        if (excludedFeatureNames != null) {
            for (String name : excludedFeatureNames) {
                LogField field = LogField.fromFeatureName(name);
                if (field != null) {
                    fieldSet.add(field);
                }
            }
        }
        if (fields != null && !fields.isEmpty()) {
            fieldSet.addAll(fields);
        }
        // With an empty set, setLogFields is not called, leaving the DataCenter with whatever
        // field selection it starts with.
        if (!fieldSet.isEmpty()) {
            dataCenter.setLogFields(fieldSet);
        }

        // If a channel is disabled, its name list field is still null here, so sendDetails
        // excludes nothing for that channel.
        scheduleSendDetails(featureNames, appDetailNames);
    }

    /*
     * Private Methods
     */
    private void scheduleSendDetails(final List<String> excludedFeatures,
                                     final List<String> excludedLegacy) {
        // The "appDetails" key names this job for the daily runner, which decides when the
        // Runnable executes.
        DailyJobRunner.getInstance().runDaily(context, "appDetails", new Runnable() {
            @Override
            public void run() {
                sendDetails(excludedFeatures, excludedLegacy);
            }
        });
    }

    private void sendDetails(List<String> excludedFeatures, List<String> excludedLegacy) {
        // dataCenter is set by the time this runs, because the job is only scheduled at the end of
        // start after dataCenter is created.
        Validate.notNull(dataCenter, "Data Center is cannot be null.");

        LogData featurePayload = new LogData();
        LogData legacyPayload = new LogData();

        Map<LogField, Object> details = dataCenter.getFields(DataCenter.ALL_FIELDS);
        for (LogField field : details.keySet()) {
            Object value = details.get(field);
            // Missing values become "unknown" so the key is still sent; USER_ID keeps its null
            // value.
            if (value == null && field != LogField.USER_ID) {
                value = "unknown";
            }

            String featureName = field.getFeatureName();
            String legacyName = field.getLegacyName();

            // A field with both names, such as AD_ID ("adid" and "ADI"), goes into both payloads
            // unless its name is listed. A feature-only field such as MANUFACTURER goes only into
            // the feature payload.
            if (!TextUtils.isEmpty(featureName)
                    && !(excludedFeatures != null && excludedFeatures.contains(featureName))) {
                featurePayload.putField(featureName, value);
            }

            if (!TextUtils.isEmpty(legacyName)
                    && !(excludedLegacy != null && excludedLegacy.contains(legacyName))) {
                legacyPayload.putField(legacyName, value);
            }
        }

        // A payload is sent only when its sender was started and at least one field went into it;
        // the message and tag label the channel.
        if (featureLogger != null && !featurePayload.isEmpty()) {
            featurePayload.setMessage("FEATURE");
            featurePayload.setTag("FEATURE");
            featureLogger.send(featurePayload);
        }

        if (appDetailLogger != null && !legacyPayload.isEmpty()) {
            legacyPayload.setMessage("APP_DETAIL");
            legacyPayload.setTag("APP_DETAIL");
            appDetailLogger.send(legacyPayload);
        }
    }

    /**
     * Determines {@link LogField} objects by cross checking {@code featureNames} and {@code legacyNames}.
     * If either parameter is {@code null}, this method returns {@code null}. Otherwise the returned
     * {@link List} contains the {@link LogField} found by {@code featureNames} and legacy name
     * resolved from it. So both {@code featureNames} and {@code legacyNames} include that by the
     * result {@link LogField}.
     *
     * @param featureNames feature names to be cross checked.
     * @param legacyNames legacy field names to be cross checked.
     * @return possible result of cross check.
     */
    private static List<LogField> resolveFields(
            Collection<String> featureNames, Collection<String> legacyNames) {
        Set<LogField> fromFeature = null;
        if (featureNames != null) {
            fromFeature = new LinkedHashSet<>();
            for (String name : featureNames) {
                LogField field = LogField.fromFeatureName(name);
                if (field != null) {
                    fromFeature.add(field);
                }
            }
        }
        Set<LogField> fromLegacy = null;
        if (legacyNames != null) {
            fromLegacy = new LinkedHashSet<>();
            for (String name : legacyNames) {
                LogField field = LogField.fromLegacyName(name);
                if (field != null) {
                    fromLegacy.add(field);
                }
            }
        }

        Set<LogField> common = null;
        // Example: feature names [adid, carrier] and legacy names [ADI, BTH] give {AD_ID, CARRIER}
        // and {AD_ID, BTH_LIST}, whose intersection is [AD_ID]. Names with no LogField are dropped
        // before intersecting.
        if (fromFeature != null && fromLegacy != null) {
            common = new LinkedHashSet<>(fromFeature);
            common.retainAll(fromLegacy);
        }
        return common == null ? null : new ArrayList<>(common);
    }
}
