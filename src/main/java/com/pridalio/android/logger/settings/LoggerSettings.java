package com.pridalio.android.logger.settings;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * What a logger sends and filters: which kinds of log are on, the three filters, network insights.
 */
public interface LoggerSettings {
    String getApiVersion();

    boolean isEnabledNormalLog();

    boolean isEnabledSessionLog();

    boolean isEnabledCrashLog();

    boolean isEnabledLogLevelFilter();

    LogLevel getFilterLogLevel();

    boolean isEnabledLogTypeFilter();

    List<String> getFilterLogTypes();

    boolean isEnabledDuplicateLogFilter();

    /** The duplicate-log window in seconds. */
    long getDuplicateLogExpireTime();

    boolean isEnabledNetworkInsights();

    List<String> getNetworkInsightsUrls();

    /** Brings the settings up to date for the project; may block, so call it off the main thread. */
    void update(Context context, ApiVersion apiVersion, ServiceZone serviceZone, String projectKey);
}
