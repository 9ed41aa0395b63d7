/*
 * Supplies fixed logger settings, used when neither the console nor saved preferences are
 * available. update is a no-op, so these values never change after construction.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

/**
 * 提供 Logger 默认设置的类。
 */
public class DefaultSettings extends BaseLoggerSettings {
    private static final String SETTINGS_NAME = "Default";

    public DefaultSettings() {
        super(SETTINGS_NAME);

        apiVersion = "0.0.0";
        enabledNormalLog = true;
        enabledSessionLog = true;
        enabledCrashLog = true;
        enabledLogLevelFilter = false;
        enabledLogTypeFilter = false;
        enabledDuplicateLogFilter = false;
        filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        // The same value as the minimum enforced by UserSettings.build and the fallback
        // PreferencesSettings uses when the key is missing.
        duplicateLogExpireTime = 2L;
        enabledNetworkInsights = false;
        networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * {@link DefaultSettings}对象不支持更新。
     */
    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone serviceZone, String projectKey) {
    }
}
