/*
 * Fetches logger settings from the console service and copies them into the inherited fields. On
 * success it persists them through PreferencesSettings. On failure it falls back to the last saved
 * copy or to DefaultSettings. update is the entry point and must run where loadFromConsole's
 * worker-thread check passes.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.SettingsApi;
import com.pridalio.android.logger.api.SettingsException;
import com.pridalio.android.logger.api.LogSettings;
import com.pridalio.android.util.Validate;

import org.json.JSONException;

/**
 * 处理从控制台提供的设置信息的类。
 */
public class ConsoleSettings extends BaseLoggerSettings {
    private static final String SETTINGS_NAME = "Console";

    public ConsoleSettings() {
        super(SETTINGS_NAME);
    }

    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone serviceZone, String projectKey) {
        // Save and fallback are exclusive: a fresh console result is written to preferences, and
        // otherwise nothing is written.
        if (loadFromConsole(apiVersion, serviceZone, projectKey)) {
            // 更新成功 -> 保存设置
            try {
                // A JSON error while saving is only printed. The fields still hold the console
                // values for this run.
                PreferencesSettings.save(context, projectKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 更新失败 -> 读取设置
            LoggerSettings preferences = null;
            try {
                // load returns null when nothing was stored, and a JSON error also leaves
                // preferences null. Either case leads to the defaults below.
                preferences = PreferencesSettings.load(context, projectKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 如果读取保存设置失败，则使用默认配置
            copyFrom((preferences != null) ? preferences : new DefaultSettings());
        }
    }

    /**
     * 从控制台获取控件设置，并将允许的值保存到成员变量。 <br>
     * <p>
     * 注意：{@link ConsoleSettings#update(Context, ApiVersion, ServiceZone, String)} 为它调用的方法。 因此，请勿直接调用此方法。
     *
     * @param apiVersion 控制台服务使用的 API 版本
     * @param serviceZone 控制台服务区
     * @param appKey 应用键
     * @return 如果传递异常则为 {@code false}，否则为 {@code true}
     */
    private boolean loadFromConsole(ApiVersion apiVersion, ServiceZone serviceZone, String appKey) {
        // The check runs before any network work; the message names the method.
        Validate.runningOnWorkerThread(ConsoleSettings.class.getCanonicalName()
                + "#getSettingsFromConsole() method should be called from the worker thread");

        boolean result = false;

        // result becomes true only after every field below is assigned. If an exception is thrown
        // midway, earlier fields keep the new values until update overwrites them through
        // copyFrom.
        try {
            LogSettings response = SettingsApi.fetchSettings(apiVersion, serviceZone, appKey);

            // 取得可用值并将其保存到成员变量中
            this.apiVersion = response.getApiVersion();
            this.enabledNormalLog = response.isEnabledNormalLog();
            this.enabledSessionLog = response.isEnabledSessionLog();
            this.enabledCrashLog = response.isEnabledCrashLog();
            LogSettings.LogLevelFilterSettings logLevelFilterSettings = response.getLogLevelFilterSettings();
            this.enabledLogLevelFilter = logLevelFilterSettings.isEnabled();
            this.filterLogLevel = logLevelFilterSettings.getLevel();
            LogSettings.LogTypeFilterSettings logTypeFilterSettings = response.getLogTypeFilterSettings();
            this.enabledLogTypeFilter = logTypeFilterSettings.isEnabled();
            this.filterLogTypes = logTypeFilterSettings.getTypes();
            LogSettings.DuplicateLogFilterSettings duplicateLogFilterSettings = response.getDuplicateLogFilterSettings();
            this.enabledDuplicateLogFilter = duplicateLogFilterSettings.isEnabled();
            this.duplicateLogExpireTime = duplicateLogFilterSettings.getExpireTime();
            this.enabledNetworkInsights = response.isEnabledNetworkInsights();
            this.networkInsightsUrls = response.getNetworkInsightsUrls();
            result = true;
        } catch (SettingsException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
