/*
 * Each log project gets one worker thread. initialize builds the sender, starts following the user
 * id and queues the settings update. log and logAndWait then queue process behind it, so the
 * filters and the kept logs are used on that thread alone. process turns the entry into LogData
 * and runs the filters in order. It then sends through send, which reports to the listener and
 * tells process whether to keep the log. Kept logs go out oldest first, and only when a later log
 * gets past the checks.
 */
package com.pridalio.android.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.api.ApiResult;
import com.pridalio.android.logger.api.LogApiUrls;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;
import com.pridalio.android.logger.settings.LoggerSettings;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The logger of one log project. On its own thread it brings its settings up to date, then takes
 * each log: adds the common fields (user id, which follows ToastCore's user id broadcast, device
 * id, launch id and the logger's user fields), applies the filters that the settings turn on,
 * posts it to the collector and tells the listener what became of it. A log that fails on the
 * network is kept and sent again before the next one.
 */
class LoggerImpl implements Logger {
    private static final String TAG = "LoggerImpl";
    private static final ApiVersion API_VERSION = ApiVersion.V2;

    private final Context context;
    private final String projectKey;
    private final LoggerSettings settings;
    private final ServiceZone serviceZone;
    /**
     * Written from any caller thread and read on the worker, hence the concurrent map.
     */
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    /**
     * One thread, so tasks run one at a time in the order queued, and the settings update from
     * initialize runs before any log queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Logs kept after a network failure; used on the executor thread only. */
    private final Map<LogEntry, LogData> saved = new LinkedHashMap<>();
    private List<LogFilter> filters = Collections.emptyList();
    private LogSender sender;
    private volatile ToastLoggerListener listener;
    /**
     * Written by the user id broadcast receiver and read on the worker, so a log carries the id as
     * it stands when process runs, not when log was called.
     */
    private volatile String userId;

    LoggerImpl(Context context, LoggerConfiguration config) {
        this.context = context.getApplicationContext();
        this.projectKey = config.getProjectKey();
        this.settings = config.getSettings();
        this.serviceZone = config.getServiceZone();
    }

    /**
     * Must run before log or logAndWait, since it creates the sender that send posts with.
     */
    void initialize() throws MalformedURLException {
        sender = new LogSender(context, LogApiUrls.getLogUrl(API_VERSION, serviceZone).toString(), API_VERSION,
                projectKey, ApplicationInfo.getVersionName(context));
        userId = ToastCore.getInstance().getUserId();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userId = ToastCore.getInstance().getUserId();
            }
        }, new IntentFilter(ToastCore.ACTION_USER_ID_CHANGED));
        // The update may block, so it runs on the worker, and every log queued after it sees the
        // updated settings and rebuilt filters.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                settings.update(context, API_VERSION, serviceZone, projectKey);
                filters = buildFilters(settings);
            }
        });
    }

    /**
     * All three filters are built every time and each is given its enabled flag, so a disabled
     * filter is still in the list. process asks them in this order and stops at the first DENY.
     */
    private static List<LogFilter> buildFilters(LoggerSettings settings) {
        LogLevelFilter levelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
        levelFilter.setLevel(settings.getFilterLogLevel());
        LogTypeFilter typeFilter = new LogTypeFilter(settings.isEnabledLogTypeFilter());
        typeFilter.setTypes(settings.getFilterLogTypes());
        DuplicateLogFilter duplicateFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());
        // The settings keep the window in seconds; the filter counts milliseconds.
        duplicateFilter.setExpireTime(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));
        // For example, a setting of 30 seconds becomes an expire time of 30000 ms.
        return Arrays.<LogFilter>asList(levelFilter, typeFilter, duplicateFilter);
    }

    LoggerSettings getSettings() {
        return settings;
    }

    void setLoggerListener(ToastLoggerListener listener) {
        this.listener = listener;
    }

    @Override
    public void log(final LogEntry log) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                process(log);
            }
        });
    }

    /** Logs on the logger's thread and waits for it (a crash report, before the process ends). */
    void logAndWait(final LogEntry log, long timeoutMillis) {
        try {
            // Waits at most timeoutMillis for process. On timeout or interruption the error is
            // only logged, and the task is not cancelled, so it can still run later on the worker.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    process(log);
                }
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ToastLog.e(TAG, "Log not sent in time: " + e);
        }
    }

    @Override
    public void setUserField(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so such a pair is skipped instead of
        // throwing.
        if (key != null && value != null) {
            userFields.put(key, value);
        }
    }

    private void process(LogEntry log) {
        String type = log.getLogType();
        // Only NORMAL, HANDLED and types beginning with CRASH can be switched off here, and any
        // other type goes on. A log dropped here reaches no listener and does not trigger sending
        // of kept logs.
        if (("NORMAL".equals(type) && !settings.isEnabledNormalLog())
                || ((type.startsWith("CRASH") || "HANDLED".equals(type)) && !settings.isEnabledCrashLog())) {
            ToastLog.d(TAG, type + " logs are off in the settings of " + projectKey);
            return;
        }
        LogData data = LogData.of(log);
        // A fresh copy per log, so later setUserField calls leave this log as it is. The log's own
        // fields go in last and win on equal keys: logger a=1 and log a=2 send a=2.
        Map<String, Object> fields = new HashMap<>(userFields);
        if (log.getUserFields() != null) {
            fields.putAll(log.getUserFields());
        }
        data.putField("_userFields", fields);
        data.putField("userID", userId);
        data.putField("deviceID", ToastCore.getInstance().getDeviceId(context));
        data.putField("launchedID", ToastCore.getInstance().getAppLaunchId());

        // Filters see the data with the common fields already added. A denied log is reported
        // through onFilter and also leaves the kept logs unsent.
        for (LogFilter filter : filters) {
            if (filter.filter(data) == LogFilter.DENY) {
                ToastLoggerListener current = listener;
                if (current != null) {
                    current.onFilter(log, filter);
                }
                return;
            }
        }

        // The first network failure stops the loop, so kept logs stay in their order.
        for (Iterator<Map.Entry<LogEntry, LogData>> it = saved.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<LogEntry, LogData> kept = it.next();
            if (!send(kept.getKey(), kept.getValue())) {
                break;
            }
            it.remove();
        }
        // While older logs are still kept, the new one is not tried but queued behind them.
        // Example: kept A and B, A goes, B fails again, so the new log C is kept after B and
        // onSave(C) is called.
        if (!saved.isEmpty() || !send(log, data)) {
            saved.put(log, data);
            ToastLoggerListener current = listener;
            if (current != null) {
                current.onSave(log);
            }
        }
    }

    /** Posts one log and tells the listener; false when the network failed and it is to be kept. */
    private boolean send(LogEntry log, LogData data) {
        ToastLoggerListener current = listener;
        try {
            List<ApiResult> results = sender.post(Collections.singletonList(data));
            // A successful answer without per-log results counts as success.
            ApiResult result = results.isEmpty() ? null : results.get(0);
            if (current != null) {
                if (result == null || result.isSuccess()) {
                    current.onSuccess(log);
                } else {
                    current.onError(log, new LoggingException(result.getCode(), result.getMessage()));
                }
            }
        } catch (LoggingException e) {
            // Only a network error keeps the log, with no listener call here, since process then
            // reports onSave. Any other failure goes to onError and the log is dropped, as send
            // returns true.
            if (e.getResult().getCode() == ApiResult.CODE_NETWORK_ERROR) {
                return false;
            }
            if (current != null) {
                current.onError(log, e);
            }
        }
        return true;
    }
}
