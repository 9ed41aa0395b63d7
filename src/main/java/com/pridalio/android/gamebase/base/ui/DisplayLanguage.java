/*
 * Keeps one process-wide DisplayLanguage that reads a raw JSON resource mapping language codes to
 * key-to-text maps, then exposes the chosen language's UI strings as a LanguageSet. initialize
 * builds the instance once. The constructor creates Gson, parses the resource into a
 * DisplayStringTable and picks a language by trying English, then the device language, then
 * English again. Each successful switch replaces the static languageSet with a new set: the
 * default strings with the chosen language laid over them. getLanguageSet hands out that set, or a
 * placeholder set whose texts are all "-" when no language could be applied.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton whose static instance and languageSet are shared by every caller; all public text
 * lookups go through getLanguageSet.
 */
public class DisplayLanguage {
    private static final String TAG = DisplayLanguage.class.getSimpleName();

    /**
     * Codes are matched by exact string equality against the JSON's top-level keys, so "zh-CN"
     * matches only that exact form; within this class only English is used, as the default.
     */
    public static class Code {
        public static final String English = "en";
        public static final String Korean = "ko";

        public static final String Chinese_Simplified = "zh-CN";
        public static final String Japanese = "ja";
        public static final String Spanish = "es";
        public static final String French = "fr";
        public static final String German = "de";
        public static final String Italian = "it";
        public static final String Russian = "ru";
        public static final String Portuguese = "pt";
        public static final String Thai = "th";
        public static final String Indonesian = "id";
        public static final String Malay = "ms";
        public static final String Vietnamese = "vi";
        public static final String Finish = "fi";
    }

    /**
     * Each constant carries the JSON key looked up in a language's map, and getText reads keys
     * only through getTextKey, so the key string, not the constant name, must match the resource.
     */
    private enum DisplayTextKey {
        common_ok_button("common_ok_button"),
        common_cancel_button("common_cancel_button"),
        common_close_button("common_close_button"),

        common_positive_button("common_positive_button"),
        common_negative_button("common_negative_button"),

        common_show_detail_button("common_show_detail_button"),
        common_show_detail_message("common_show_detail_message"),
        common_error_label("common_error_label"),
        common_notice_title("common_notice_title"),

        ban_title("ban_title"),
        ban_detailpage_title("ban_detailpage_title"),
        ban_detailpage_cs_guide_message("ban_detailpage_cs_guide_message"),

        ban_user_message("ban_user_message"),
        ban_description_label("ban_description_label"),
        ban_user_id_label("ban_user_id_label"),
        ban_reason_label("ban_reason_label"),
        ban_date_label("ban_date_label"),
        ban_cs_label("ban_cs_label"),
        ban_permanent_label("ban_permanent_label"),

        launching_maintenance_title("launching_maintenance_title"),
        launching_maintenance_message("launching_maintenance_message"),

        launching_update_required_title("launching_update_required_title"),
        launching_update_recommended_title("launching_update_recommended_title"),
        launching_update_now_label("launching_update_now_label"),
        launching_update_later_label("launching_update_later_label"),

        launching_blocked_user_title("launching_blocked_user_title"),
        launching_service_closed_title("launching_service_closed_title"),

        server_push_kickout_message("server_push_kickout_message"),

        android_launching_market_app_not_exist_message("android_launching_market_app_not_exist_message");


        private final String mTextKey;

        private DisplayTextKey(String key) {
            mTextKey = key;
        }

        public String getTextKey() {
            return mTextKey;
        }
    }

    /**
     * Snapshot of every UI string for one language, filled once in the constructor. It is a
     * non-static inner class, so it needs an enclosing DisplayLanguage and reads that instance's
     * PARSING_ERROR_STRING.
     */
    public class LanguageSet {
        public final String common_ok_button;
        public final String common_cancel_button;
        public final String common_close_button;
        public final String common_positive_button;
        public final String common_negative_button;

        public final String common_show_detail_button;
        public final String common_show_detail_message;
        public final String common_error_label;
        public final String common_notice_title;

        public final String ban_title;
        public final String ban_detailpage_title;
        public final String ban_detailpage_cs_guide_message;
        public final String ban_user_message;
        public final String ban_description_label;
        public final String ban_user_id_label;
        public final String ban_reason_label;
        public final String ban_date_label;
        public final String ban_cs_label;
        public final String ban_permanent_label;

        public final String launching_maintenance_title;
        public final String launching_maintenance_message;

        public final String launching_update_required_title;
        public final String launching_update_recommended_title;
        public final String launching_update_now_label;
        public final String launching_update_later_label;

        public final String launching_blocked_user_title;
        public final String launching_service_closed_title;

        public final String server_push_kickout_message;

        public final String android_launching_market_app_not_exist_message;

        /**
         * The map is copied so later changes to the caller's map do not reach this set. stringMap
         * must be assigned before the getText calls below because they read it; with null input it
         * stays null and every field becomes "-".
         */
        private LanguageSet(Map<String, String> item) {
            if (item != null) {
                stringMap = new HashMap<String, String>(item);
            }

            common_ok_button = getText(DisplayTextKey.common_ok_button);
            common_cancel_button = getText(DisplayTextKey.common_cancel_button);
            common_close_button = getText(DisplayTextKey.common_close_button);

            common_positive_button = getText(DisplayTextKey.common_positive_button);
            common_negative_button = getText(DisplayTextKey.common_negative_button);

            common_show_detail_button = getText(DisplayTextKey.common_show_detail_button);
            common_show_detail_message = getText(DisplayTextKey.common_show_detail_message);
            common_error_label = getText(DisplayTextKey.common_error_label);
            common_notice_title = getText(DisplayTextKey.common_notice_title);

            ban_title = getText(DisplayTextKey.ban_title);
            ban_detailpage_title = getText(DisplayTextKey.ban_detailpage_title);
            ban_detailpage_cs_guide_message = getText(DisplayTextKey.ban_detailpage_cs_guide_message);
            ban_user_message = getText(DisplayTextKey.ban_user_message);

            ban_description_label = getText(DisplayTextKey.ban_description_label);
            ban_user_id_label = getText(DisplayTextKey.ban_user_id_label);
            ban_reason_label = getText(DisplayTextKey.ban_reason_label);
            ban_date_label = getText(DisplayTextKey.ban_date_label);
            ban_cs_label = getText(DisplayTextKey.ban_cs_label);
            ban_permanent_label = getText(DisplayTextKey.ban_permanent_label);

            launching_maintenance_title = getText(DisplayTextKey.launching_maintenance_title);
            launching_maintenance_message = getText(DisplayTextKey.launching_maintenance_message);

            launching_update_required_title = getText(DisplayTextKey.launching_update_required_title);
            launching_update_recommended_title = getText(DisplayTextKey.launching_update_recommended_title);
            launching_update_now_label = getText(DisplayTextKey.launching_update_now_label);
            launching_update_later_label = getText(DisplayTextKey.launching_update_later_label);

            launching_blocked_user_title = getText(DisplayTextKey.launching_blocked_user_title);
            launching_service_closed_title = getText(DisplayTextKey.launching_service_closed_title);

            server_push_kickout_message = getText(DisplayTextKey.server_push_kickout_message);

            android_launching_market_app_not_exist_message = getText(DisplayTextKey.android_launching_market_app_not_exist_message);
        }

        /**
         * An absent key, or no map at all, yields "-" plus a warning, while a key present with a
         * null value returns null, since containsKey is checked rather than the value.
         */
        private String getText(DisplayTextKey key) {
            String text = PARSING_ERROR_STRING;
            String displayTextKey = key.getTextKey();

            if (stringMap != null && stringMap.containsKey(displayTextKey)) {
                text = stringMap.get(displayTextKey);
            } else {
                Log.w(TAG, "not contains text : " + displayTextKey);
            }

            return text;
        }

        /**
         * Merged key-to-text copy for this set; null for the placeholder set.
         */
        private Map<String, String> stringMap;
    }

    /**
     * Only the first call creates the singleton; later calls ignore both arguments, so a different
     * language code passed afterwards is never stored. The constructor assigns instance itself,
     * which is why the new object is not kept here.
     */
    public static void initialize(Activity activity, String gameServerLanguageCode) {
        Logger.d(TAG, "initialize.");

        if (instance == null) {
            new DisplayLanguage(activity, gameServerLanguageCode);
        }
    }

    /**
     * Returns null, after logging an error, until initialize has run, so callers must check the
     * result.
     */
    public static synchronized DisplayLanguage getInstance() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage.getInstance() is null. Please initialize first.");
        }

        return instance;
    }

    /**
     * Null before initialize. If initialization ran but no language could be set (for example, the
     * resource failed to parse, so contains returned false for every code), a placeholder set with
     * every text "-" is built once and cached in the static languageSet.
     */
    public static LanguageSet getLanguageSet() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            return null;
        }

        if (languageSet == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            languageSet = instance.getEmptyLanguageSet();
        }

        return languageSet;
    }

    /**
     * instance is assigned first so the static accessors can see it, and gson must exist before
     * initFromJson because DisplayStringTable's constructor reads it. The configuration code is
     * only stored; the starting language is always English, with setLanguage falling back from
     * there.
     */
    private DisplayLanguage(Activity activity, String conf) {
        Logger.d(TAG, "DisplayLanguage - Create Instance.");
        instance = this;

        gson = new GsonBuilder().setPrettyPrinting().create();

        initFromJson(activity);
        setConfigurationLanguageCode(conf);
        setLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE);
    }

    private LanguageSet getEmptyLanguageSet() {
        return new LanguageSet(null);
    }

    private void initFromJson(Activity activity) {
        displayStringTable = new DisplayStringTable(activity);
    }

    /**
     * Tries code, then the device language, then English, stopping at the first one present in the
     * table. Example: with a table holding en and ko, setLanguage("xx") on a device reporting "ko"
     * selects ko. If all three fail, displayLanguageCode and languageSet keep their previous
     * values.
     */
    private void setLanguage(String code) {
        if (!trySetLanguage(code)) {
            Logger.w(TAG, "try device language code : " + getDeviceLanguageCode());
            if (!trySetLanguage(getDeviceLanguageCode())) {
                Logger.w(TAG, "try default language code : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
                if (!trySetLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE)) {
                    Logger.e(TAG, "trySet DEFAULT_DISPLAY_LANGUAGE_CODE failed : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
                }
            }
        }
    }

    /**
     * Succeeds whenever the table has the code, but builds a new LanguageSet only when the code
     * differs from the current one, so repeating the same code returns true without rebuilding. A
     * null code or an empty table returns false and changes nothing.
     */
    private boolean trySetLanguage(String code) {

        Logger.d(TAG, "trySetLanguage " + code);

        boolean result = false;

        if (code != null) {

            if (displayStringTable != null && displayStringTable.contains(code)) {
                if (displayLanguageCode == null || !displayLanguageCode.equals(code)) {
                    Log.d(TAG, String.format("setLanguage : %s to %s", displayLanguageCode, code));
                    displayLanguageCode = code;

                    languageSet = displayStringTable.getDisplayStrings(code);
                }
                result = true;
            } else {
                Logger.d(TAG, "trySet languageCode failed : " + code);
            }
        }

        return result;
    }

    /**
     * Only stores the code; the displayed language is not changed.
     */
    public void setConfigurationLanguageCode(String code) {
        configurationLanguageCode = code;
    }

    public String getConfigurationLanguageCode() {
        return configurationLanguageCode;
    }

    /**
     * Only stores the code; nothing in this class reads it back except the getter.
     */
    public void setConsoleLanguageCode(String code) {
        consoleLanguageCode = code;
    }

    public String getConsoleLanguageCode() {
        return consoleLanguageCode;
    }

    /**
     * Runs the full fallback chain, so the applied language can differ from the argument; read
     * getDisplayLanguageCode to see which one took effect.
     */
    public void setDisplayLanguageCode(String code) {
        setLanguage(code);
    }

    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /**
     * Overrides the code used as the second fallback; a null or empty value makes the next
     * getDeviceLanguageCode call ask LocaleUtil again.
     */
    public void setDeviceLanguageCode(String code) {
        deviceLanguageCode = code;
    }

    /**
     * Fills the code from LocaleUtil only when empty and then caches it, so later locale changes
     * are not seen unless setDeviceLanguageCode clears it.
     */
    public String getDeviceLanguageCode() {
        if (TextUtils.isEmpty(deviceLanguageCode)) {
            deviceLanguageCode = LocaleUtil.getLanguage();
        }

        Logger.v(TAG, "DeviceLanguage code: " + deviceLanguageCode);
        return deviceLanguageCode;
    }

    /**
     * Parsed form of the raw resource localizedstring: outer keys are language codes, inner maps
     * go from text key to display text. It is an inner class so it can use the enclosing
     * instance's gson.
     */
    public class DisplayStringTable {
        /**
         * The resource is looked up by name at run time; when it is absent, getIdentifier returns
         * 0 and openRawResource throws Resources.NotFoundException. On any failure
         * displayLanguages stays null, which contains and getDisplayStrings treat as an empty
         * table.
         */
        public DisplayStringTable(Activity activity) {

            final String packageName = activity.getApplicationContext().getPackageName();

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            Reader reader = null;

            Resources resources = activity.getResources();

            final int resId = resources.getIdentifier(GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME, GAMEBASE_RAW_DIR_NAME, packageName);
            try {
                inputStream = resources.openRawResource(resId);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);

                final Type dataType = new TypeToken<Map<String, Map<String, String>>>() {
                }.getType();

                displayLanguages = gson.fromJson(reader, dataType);
            } catch (JsonSyntaxException e) {
                Logger.e(TAG, "Json Syntax exception - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "file not found - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception occured while closing Reader");
                    }
                }

                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured while closing InputStreamReader");
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured while closing InputStream");
                    }
                }
            }
        }

        /**
         * English is the base. Without an English entry, it takes whichever entry the map's
         * iterator returns first. This is only reached after contains succeeded, so the map has at
         * least one entry for next() to return.
         */
        private void initializeDefaultLanguageSet() {
            Map<String, String> defaultLanguage = displayLanguages.get(DEFAULT_DISPLAY_LANGUAGE_CODE);
            if (defaultLanguage == null) { // when EN language does not exist.
                defaultLanguage = displayLanguages.entrySet().iterator().next().getValue();
            }

            defaultLanguageSet = new HashMap<String, String>(defaultLanguage);
        }

        /**
         * Builds a fresh map from the default strings, then overlays the requested language, so
         * any key that language lacks falls back to the default text. Example: en has ok="A" and
         * cancel="B", ko has only ok="C"; the result is ok="C", cancel="B". Callers check contains
         * first, since an absent code makes get return null and putAll(null) throws
         * NullPointerException.
         */
        public LanguageSet getDisplayStrings(String code) {
            LanguageSet ret;

            if (displayLanguages == null) {
                Log.e(TAG, "Display Language Object was not created. Language Setting is failed.");
                ret = new LanguageSet(null);
            } else {
                // The default map is built once and reused for every later language switch.
                if (defaultLanguageSet == null) {
                    initializeDefaultLanguageSet();
                }

                Map<String, String> item = new HashMap<String, String>(defaultLanguageSet);
                item.putAll(displayLanguages.get(code));
                ret = new LanguageSet(item);
            }

            return ret;
        }

        public boolean contains(String code) {
            if (displayLanguages != null) {
                return displayLanguages.containsKey(code);
            }

            return false;
        }

        /**
         * Null when the resource could not be opened or parsed.
         */
        Map<String, Map<String, String>> displayLanguages;
        Map<String, String> defaultLanguageSet;
    }

    /**
     * Shared singleton, assigned by the constructor.
     */
    static private DisplayLanguage instance = null;

    /**
     * Current strings returned by getLanguageSet; replaced on each successful language switch.
     */
    static private LanguageSet languageSet = null;

    private String configurationLanguageCode;
    private String consoleLanguageCode;
    private String deviceLanguageCode;
    private String displayLanguageCode;

    private DisplayStringTable displayStringTable;

    /**
     * Text used for any key missing from the merged map.
     */
    private final String PARSING_ERROR_STRING = "-";

    private static final String DEFAULT_DISPLAY_LANGUAGE_CODE = Code.English;

    private static final String GAMEBASE_RAW_DIR_NAME = "raw";
    private static final String GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME = "localizedstring";

    private Gson gson = null;
}
