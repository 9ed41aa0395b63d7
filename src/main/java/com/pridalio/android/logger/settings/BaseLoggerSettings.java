/*
 * Holds the fields behind every LoggerSettings getter, so a subclass only has to fill them and
 * supply update. Until a subclass sets them, the fields keep Java's defaults: false, zero and
 * null.
 */
package com.pridalio.android.logger.settings;

import com.pridalio.android.logger.LogLevel;

import java.util.Collections;
import java.util.List;

/**
 * The values that every settings class keeps; subclasses fill them.
 */
public abstract class BaseLoggerSettings implements LoggerSettings {
    /**
     * Values a subclass can fall back on. The two lists are immutable empty lists, so adding to
     * them throws UnsupportedOperationException.
     */
    static final LogLevel DEFAULT_FILTER_LOG_LEVEL = LogLevel.DEBUG;
    static final List<String> DEFAULT_FILTER_LOG_TYPES = Collections.emptyList();
    static final List<String> DEFAULT_NETWORK_INSIGHTS_URLS = Collections.emptyList();

    private final String name;

    /**
     * Package-private so subclasses in this package set them directly; the getters below only
     * return them.
     */
    String apiVersion;
    boolean enabledNormalLog;
    boolean enabledSessionLog;
    boolean enabledCrashLog;
    boolean enabledLogLevelFilter;
    boolean enabledLogTypeFilter;
    boolean enabledDuplicateLogFilter;
    boolean enabledNetworkInsights;
    LogLevel filterLogLevel;
    List<String> filterLogTypes;
    long duplicateLogExpireTime;
    List<String> networkInsightsUrls;

    BaseLoggerSettings(String name) {
        this.name = name;
    }

    /**
     * Takes over all twelve values of another settings object, each as its getter returns it; name
     * is left unchanged.
     */
    void copyFrom(LoggerSettings settings) {
        apiVersion = settings.getApiVersion();
        enabledNormalLog = settings.isEnabledNormalLog();
        enabledSessionLog = settings.isEnabledSessionLog();
        enabledCrashLog = settings.isEnabledCrashLog();
        enabledLogLevelFilter = settings.isEnabledLogLevelFilter();
        enabledLogTypeFilter = settings.isEnabledLogTypeFilter();
        enabledDuplicateLogFilter = settings.isEnabledDuplicateLogFilter();
        enabledNetworkInsights = settings.isEnabledNetworkInsights();
        filterLogLevel = settings.getFilterLogLevel();
        filterLogTypes = settings.getFilterLogTypes();
        duplicateLogExpireTime = settings.getDuplicateLogExpireTime();
        networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isEnabledNormalLog() {
        return enabledNormalLog;
    }

    @Override
    public boolean isEnabledSessionLog() {
        return enabledSessionLog;
    }

    @Override
    public boolean isEnabledCrashLog() {
        return enabledCrashLog;
    }

    @Override
    public boolean isEnabledLogLevelFilter() {
        return enabledLogLevelFilter;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public boolean isEnabledLogTypeFilter() {
        return enabledLogTypeFilter;
    }

    @Override
    public List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return enabledDuplicateLogFilter;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isEnabledNetworkInsights() {
        return enabledNetworkInsights;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    /**
     * Names the source: a name of "Remote" gives "Remote settings".
     */
    @Override
    public String toString() {
        return name + " settings";
    }
}
