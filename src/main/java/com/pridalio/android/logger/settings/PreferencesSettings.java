/*
 * Persists logger settings as a single JSON string in private SharedPreferences, stored under the
 * project key. save serialises any LoggerSettings into that JSON. load reads it back and rebuilds
 * a PreferencesSettings through the JSONObject constructor, with per-key defaults. The same key
 * constants are used in both directions, so a renamed key makes older stored values fall back to
 * defaults.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理通过库保存和管理的设置信息的类。
 */
class PreferencesSettings extends BaseLoggerSettings {
    // keys used when saving settings
    private static final String KEY_API_VERSION = "apiVersion";
    /**
     * These name fields inside the stored JSON object, not preference keys. The preference key is
     * the project key.
     */
    private static final String KEY_ENABLED_NORMAL_LOG = "enabledNormalLog";
    private static final String KEY_ENABLED_SESSION_LOG = "enabledSessionLog";
    private static final String KEY_ENABLED_CRASH_LOG = "enabledCrashLog";
    private static final String KEY_ENABLED_LOG_LEVEL_FILTER = "enabledLogLevelFilter";
    private static final String KEY_ENABLED_LOG_TYPE_FILTER = "enabledLogTypeFilter";
    private static final String KEY_ENABLED_DUPLICATE_LOG_FILTER = "enabledDuplicateLogFilter";
    private static final String KEY_FILTER_LOG_LEVEL = "filterLogLevel";
    private static final String KEY_FILTER_LOG_TYPES = "filterLogTypes";
    private static final String KEY_DUPLICATE_LOG_EXPIRE_TIME = "duplicateLogExpireTime";
    private static final String KEY_ENABLED_NETWORK_INSIGHTS = "enabledNetworkInsights";
    private static final String KEY_NETWORK_INSIGHTS_URLS = "networkInsightsUrls";

    private static final String SETTINGS_NAME = "Preferences";

    /** an identifier that specifies the shared preference object to use when storing settings. */
    private static final String PREFERENCES_NAME = "com.pridalio.logger.LoggerSettings.Preferences";

    /**
     * Throws JSONException when the stored string is not a JSON object, and load passes that on to
     * its caller.
     */
    private PreferencesSettings(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Each missing key takes the same value DefaultSettings uses; for example, no apiVersion gives
     * "0.0.0" and no expire time gives 2. filterLogTypes and networkInsightsUrls are assigned only
     * when their array is present.
     */
    private PreferencesSettings(JSONObject settings) {
        super(SETTINGS_NAME);

        apiVersion = settings.optString(KEY_API_VERSION, "0.0.0");
        enabledNormalLog = settings.optBoolean(KEY_ENABLED_NORMAL_LOG, true);
        enabledSessionLog = settings.optBoolean(KEY_ENABLED_SESSION_LOG, true);
        enabledCrashLog = settings.optBoolean(KEY_ENABLED_CRASH_LOG, true);
        enabledLogLevelFilter = settings.optBoolean(KEY_ENABLED_LOG_LEVEL_FILTER, false);
        enabledLogTypeFilter = settings.optBoolean(KEY_ENABLED_LOG_TYPE_FILTER, false);
        enabledDuplicateLogFilter = settings.optBoolean(KEY_ENABLED_DUPLICATE_LOG_FILTER, false);
        // The level is read as a string and converted by LogLevel.toLevel, with
        // DEFAULT_FILTER_LOG_LEVEL passed both as the missing-key string and as the fallback
        // argument.
        filterLogLevel = LogLevel.toLevel(settings.optString(KEY_FILTER_LOG_LEVEL, DEFAULT_FILTER_LOG_LEVEL.name()),
                DEFAULT_FILTER_LOG_LEVEL);
        duplicateLogExpireTime = settings.optLong(KEY_DUPLICATE_LOG_EXPIRE_TIME, 2);
        JSONArray filterTypesJsonArray = settings.optJSONArray(KEY_FILTER_LOG_TYPES);
        if (filterTypesJsonArray != null) {
            List<String> filterLogTypes = new ArrayList<>();
            for (int i = 0; i < filterTypesJsonArray.length(); i++) {
                // optString converts each element instead of throwing, so the resulting list keeps
                // the array's length.
                filterLogTypes.add(filterTypesJsonArray.optString(i));
            }
            this.filterLogTypes = filterLogTypes;
        }
        enabledNetworkInsights = settings.optBoolean(KEY_ENABLED_NETWORK_INSIGHTS, false);
        JSONArray urlsJsonArray = settings.optJSONArray(KEY_NETWORK_INSIGHTS_URLS);
        if (urlsJsonArray != null) {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < urlsJsonArray.length(); i++) {
                try {
                    // An element that getString rejects is skipped with its stack trace printed.
                    // The list can therefore be shorter than the stored array.
                    urls.add(urlsJsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.networkInsightsUrls = urls;
        }
    }

    /**
     * No-op: values come only from the stored JSON given to the constructor.
     */
    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone serviceZone, String projectKey) {
    }

    /**
     * 从 {@link android.content.SharedPreferences} 读取设置并将其转换为 {@link JSONObject}，然后返回已转换的设置。
     *
     * @param context 上下文
     * @param projectKey 应用键
     * @return 一个已转换的设置
     * @throws JSONException JSON转换故障
     */
    static LoggerSettings load(Context context, String projectKey) throws JSONException {
        String json = readJson(context, projectKey);

        // A missing or empty stored string gives null rather than an object, so callers can choose
        // their own default.
        return (TextUtils.isEmpty(json)) ? null : new PreferencesSettings(json);
    }

    /**
     * 将设置保存到 {@link android.content.SharedPreferences}.
     *
     * @param context 上下文
     * @param projectKey 应用键
     * @param settings 要存储的设置
     * @throws JSONException JSON转换故障
     */
    static void save(Context context, String projectKey, LoggerSettings settings) throws JSONException {
        // putOpt ignores null values, so a null field is left out of the JSON and load later
        // restores that key's default.
        JSONObject prefJson = new JSONObject();
        prefJson.putOpt(KEY_API_VERSION, settings.getApiVersion());
        prefJson.putOpt(KEY_ENABLED_NORMAL_LOG, settings.isEnabledNormalLog());
        prefJson.putOpt(KEY_ENABLED_SESSION_LOG, settings.isEnabledSessionLog());
        prefJson.putOpt(KEY_ENABLED_CRASH_LOG, settings.isEnabledCrashLog());
        prefJson.putOpt(KEY_ENABLED_LOG_LEVEL_FILTER, settings.isEnabledLogLevelFilter());
        prefJson.putOpt(KEY_ENABLED_LOG_TYPE_FILTER, settings.isEnabledLogTypeFilter());
        prefJson.putOpt(KEY_ENABLED_DUPLICATE_LOG_FILTER, settings.isEnabledDuplicateLogFilter());
        prefJson.putOpt(KEY_FILTER_LOG_LEVEL, settings.getFilterLogLevel());
        prefJson.putOpt(KEY_DUPLICATE_LOG_EXPIRE_TIME, settings.getDuplicateLogExpireTime());

        List<String> filterLogTypes = settings.getFilterLogTypes();
        // A null list is written as no key at all, and load then leaves the field unassigned
        // instead of storing an empty list.
        if (filterLogTypes != null) {
            JSONArray filterTypesJsonArray = new JSONArray();
            for (String type : filterLogTypes) {
                filterTypesJsonArray.put(type);
            }
            prefJson.putOpt(KEY_FILTER_LOG_TYPES, filterTypesJsonArray);
        }

        prefJson.putOpt(KEY_ENABLED_NETWORK_INSIGHTS, settings.isEnabledNetworkInsights());
        List<String> networkInsightsUrls = settings.getNetworkInsightsUrls();
        if (networkInsightsUrls != null) {
            JSONArray urlsJsonArray = new JSONArray();
            for (String url : networkInsightsUrls) {
                urlsJsonArray.put(url);
            }
            prefJson.putOpt(KEY_NETWORK_INSIGHTS_URLS, urlsJsonArray);
        }

        // Overwrites any earlier JSON for the same project key; different project keys are stored
        // as separate entries.
        writeJson(context, projectKey, prefJson.toString());
    }

    /**
     * 读取 {@link android.content.SharedPreferences}.
     *
     * @param context 上下文
     * @param projectKey 应用键
     */
    private static String readJson(Context context, String projectKey) {
        // Returns null when this project key was never saved.
        return getPreferences(context).getString(projectKey, null);
    }

    /**
     * Write settings to {@link android.content.SharedPreferences}.
     *
     * @param context 上下文
     * @param projectKey 应用键
     * @param json 保存的信息
     */
    private static void writeJson(Context context, String projectKey, String json) {
        SharedPreferences preferences = getPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(projectKey, json);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure, so save cannot detect a failed write.
        editor.apply();
    }

    /**
     * 返回 {@link android.content.SharedPreferences}。
     *
     * @param context 上下文
     */
    private static SharedPreferences getPreferences(Context context) {
        // One preferences file, opened in MODE_PRIVATE, holds the settings for every project key.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
