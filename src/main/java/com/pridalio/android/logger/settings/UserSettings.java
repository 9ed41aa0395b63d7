package com.pridalio.android.logger.settings;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * Logger设置用户管理类
 */
public class UserSettings extends BaseLoggerSettings {
    private static final String SETTINGS_NAME = "User";

    /**
     * 用户设置管理类的生成器(Builder)模式构造函数。
     */
    private UserSettings() {
        // Private, so instances come only from Builder.
        super(SETTINGS_NAME);

        // Starts from the same values as DefaultSettings, so options never set on the builder keep
        // those defaults.
        apiVersion = "0.0.0";
        enabledNormalLog = true;
        enabledSessionLog = true;
        enabledCrashLog = true;
        enabledLogLevelFilter = false;
        enabledLogTypeFilter = false;
        enabledDuplicateLogFilter = false;
        filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        duplicateLogExpireTime = 2L;
        enabledNetworkInsights = false;
        networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * {@link UserSettings}对象不支持更新。
     */
    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone serviceZone, String projectKey) {
    }

    /**
     * 生成 {@link UserSettings} 类的 Builder 对象。
     *
     * @return {@link Builder}对象
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link UserSettings}用于创建类对象的Builder类。
     */
    public static class Builder {
        /**
         * One instance is shared by every setter and returned by build without copying. Setters
         * called after build change the built object, and repeated build calls return the same
         * object.
         */
        private UserSettings settings;

        public Builder() {
            settings = new UserSettings();
        }

        /**
         * 指定Logger记录器是否启用平台的正常日志功能。
         *
         * @param enabledNormalLog 是否启用平台的普通日志功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledNormalLog(boolean enabledNormalLog) {
            settings.enabledNormalLog = enabledNormalLog;
            return this;
        }

        /**
         * 指定 Logger 记录器是否启用平台的会话（运行时间）日志功能。
         *
         * @param enabledSessionLog 是否启用平台的会话日志功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledSessionLog(boolean enabledSessionLog) {
            settings.enabledSessionLog = enabledSessionLog;
            return this;
        }

        /**
         * 指定是否启用平台的崩溃日志功能 Logger 记录器。
         *
         * @param enabledCrashLog 是否启用平台的崩溃日志功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledCrashLog(boolean enabledCrashLog) {
            settings.enabledCrashLog = enabledCrashLog;
            return this;
        }

        /**
         * 指定日志记录器是否启用日志记录级别过滤器功能。 <br>
         *
         * 注意：启用此功能时，将根据 {@link Builder#setFilterLogLevel(LogLevel) setFilterLogLevel}
         * 中指定的日志记录级别筛选日志。
         *
         * @param enabledLogLevelFilter 是否启用日志记录级别筛选功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledLogLevelFilter(boolean enabledLogLevelFilter) {
            settings.enabledLogLevelFilter = enabledLogLevelFilter;
            return this;
        }

        /**
         * 指定日志记录器是否启用日志类型过滤器功能。 <br>
         *
         * 注意：启用此功能时，注册到 {@link Builder#setFilterLogTypes(List) setFilterLogTypes} 中的日志类型将被过滤。
         *
         * @param enabledLogTypeFilter 是否启用日志类型过滤器功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledLogTypeFilter(boolean enabledLogTypeFilter) {
            settings.enabledLogTypeFilter = enabledLogTypeFilter;
            return this;
        }

        /**
         * 指定日志记录器是否启用重复日志过滤器功能。 <br>
         *
         * 注意：启用此功能时，日志将根据 {@link Builder#setDuplicateLogExpireTime(long) setDuplicateLogExpireTime}
         * 中指定的时间进行筛选。
         *
         * @param enabledDuplicateLogFilter 是否启用重复日志过滤器功能
         * @return {@link Builder}对象
         */
        public Builder setEnabledDuplicateLogFilter(boolean enabledDuplicateLogFilter) {
            settings.enabledDuplicateLogFilter = enabledDuplicateLogFilter;
            return this;
        }

        /**
         * 指定将过滤的日志记录器的日志记录级别。
         *
         * @param filterLogLevel 日志级别过滤设置（默认为 {@link BaseLoggerSettings#DEFAULT_FILTER_LOG_LEVEL}）
         * @return {@link Builder}对象
         */
        public Builder setFilterLogLevel(LogLevel filterLogLevel) {
            // null is accepted here and replaced with DEFAULT_FILTER_LOG_LEVEL in build.
            settings.filterLogLevel = filterLogLevel;
            return this;
        }

        /**
         * 指定用于过滤的日志类型列表。
         *
         * @param filterLogTypes 要过滤的日志类型列表
         * @return {@link Builder}对象
         */
        public Builder setFilterLogTypes(List<String> filterLogTypes) {
            // Stored by reference, so later changes to the caller's list show in the settings.
            // null is kept as null.
            settings.filterLogTypes = filterLogTypes;
            return this;
        }

        /**
         * 指定重复日志的有效期。
         *
         * @param duplicateLogExpireTime 重复日志到期时间（最小值为 2）
         * @return {@link Builder}对象
         */
        public Builder setDuplicateLogExpireTime(long duplicateLogExpireTime) {
            // Values below 2 are raised to 2 in build; for example 0 or -5 becomes 2.
            settings.duplicateLogExpireTime = duplicateLogExpireTime;
            return this;
        }

        /**
         * 指定是否启用网络信息日志功能。
         *
         * @param enabledNetworkInsights 是否启用网络日志
         * @return {@link Builder}对象
         */
        public Builder setEnabledNetworkInsights(boolean enabledNetworkInsights) {
            settings.enabledNetworkInsights = enabledNetworkInsights;
            return this;
        }

        /**
         * 自定义网络信息功能将使用的 URL 列表。
         *
         * @param networkInsightsUrls 要收集网络时间控制信息的 URL 列表
         * @return {@link Builder}对象
         */
        public Builder setNetworkInsightsUrls(List<String> networkInsightsUrls) {
            // Stored by reference, like the filter type list.
            settings.networkInsightsUrls = networkInsightsUrls;
            return this;
        }

        /**
         * 从设定的内容生成用户管理对象。
         *
         * @return {@link UserSettings}对象
         */
        public UserSettings build() {
            // Only the level and the expire time are normalized; lists and flags are returned as
            // set.
            if (settings.filterLogLevel == null) {
                settings.filterLogLevel = BaseLoggerSettings.DEFAULT_FILTER_LOG_LEVEL;
            }

            // No upper bound is applied; only the lower bound of 2.
            if (settings.duplicateLogExpireTime < 2L) {
                settings.duplicateLogExpireTime = 2L;
            }

            return settings;
        }
    }
}
