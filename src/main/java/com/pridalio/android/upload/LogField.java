/*
 * Defines the device and app fields that can be uploaded. Each field is known by a current
 * (feature) name, a legacy name, or both, and null means the field has no name in that scheme.
 * Each constant registers itself in two static lookup maps as it is constructed. The static
 * fromFeatureName and fromLegacyName methods translate an incoming name back to its constant, so a
 * name from one scheme can be mapped to the other through the shared constant. Equality and
 * hashing depend only on the two names.
 */
package com.pridalio.android.upload;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents fields in {@code Crash & Log server} query named individually.
 */
class LogField {
    // must be initialized before the field instances below register themselves
    private static final ConcurrentMap<String, LogField> FEATURE_NAME_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by legacy name; fields with a null legacy name, such as MANUFACTURER, are absent from
     * it.
     */
    private static final ConcurrentMap<String, LogField> LEGACY_NAME_MAP = new ConcurrentHashMap<>();

    /*
     * Fields
     */
    static final LogField SDK_VERSION =
            new LogField("toastSDKVersion", "SdkVersion");
    static final LogField PROJECT_ID =
            new LogField("tcProjectID", "K");
    static final LogField DEVICE_MODEL =
            new LogField("deviceModel", "DIF");
    static final LogField MANUFACTURER =
            new LogField("manufacturer", null);
    static final LogField SCREEN_RESOLUTION =
            new LogField("scrRes", null);
    static final LogField PLATFORM =
            new LogField("platform", null);
    static final LogField LEGACY_PLATFORM =
            new LogField(null, "Platform");
    static final LogField PLATFORM_VERSION =
            new LogField("platformVersion", "OV");
    static final LogField APP_VERSION =
            new LogField("appVersion", "AV");
    static final LogField APP_IDENTIFIER =
            new LogField("appIdentifier", "PI");
    static final LogField NETWORK_TYPE =
            new LogField("networkType", null);
    static final LogField IP_ADDRESS =
            new LogField("ip", null);
    static final LogField ANDROID_ID =
            new LogField("androidID", null);
    static final LogField AD_ID =
            new LogField("adid", "ADI");
    static final LogField LEGACY_DEVICE_ID =
            new LogField(null, "DI");
    static final LogField SETUP_ID =
            new LogField("setupID", null);
    static final LogField INIT_ID =
            new LogField("initID", null);
    static final LogField ACTIVITY_ID =
            new LogField("activityID", null);
    static final LogField USER_ID =
            new LogField("userID", "UserID");
    static final LogField CARRIER =
            new LogField("carrier", null);
    static final LogField CARRIER_CODE =
            new LogField("carrierCode", null);
    static final LogField USIM_COUNTRY_CODE =
            new LogField("usimCountryCode", null);
    static final LogField DEVICE_COUNTRY_CODE =
            new LogField("deviceCountryCode", null);
    static final LogField LEGACY_CONNECTION =
            new LogField(null, "C");
    static final LogField LANGUAGE_CODE =
            new LogField("languageCode", "L");
    static final LogField LEGACY_UDID =
            new LogField(null, "UD");
    static final LogField APP_DETAIL =
            new LogField("appDetail", "D");
    static final LogField MAC_ADDRESS =
            new LogField("macAddr", "M");
    static final LogField BTH_LIST =
            new LogField("bthList", "BTH");

    /*
     * Private fields
     */
    private final String featureName;
    private final String legacyName;

    /*
     * Constructor
     */
    LogField(String featureName, String legacyName) {
        this.featureName = featureName;
        this.legacyName = legacyName;
        if (featureName != null) {
            FEATURE_NAME_MAP.putIfAbsent(featureName, this);
        }
        if (legacyName != null) {
            LEGACY_NAME_MAP.putIfAbsent(legacyName, this);
        }
    }

    /*
     * Public methods
     */
    public String getFeatureName() {
        return featureName;
    }

    public String getLegacyName() {
        return legacyName;
    }

    /**
     * Returns defaultValue for an unknown name; a null name throws from ConcurrentHashMap.get,
     * which rejects null keys.
     */
    public static LogField fromFeatureName(String featureName, LogField defaultValue) {
        LogField field = FEATURE_NAME_MAP.get(featureName);
        return (field != null) ? field : defaultValue;
    }

    /**
     * Returns null for an unknown name, so callers such as the uploader skip names with no
     * matching field.
     */
    public static LogField fromFeatureName(String featureName) {
        return fromFeatureName(featureName, null);
    }

    /**
     * The same lookup against legacy names; for example "ADI" resolves to AD_ID, whose feature
     * name is "adid".
     */
    public static LogField fromLegacyName(String legacyName, LogField defaultValue) {
        LogField field = LEGACY_NAME_MAP.get(legacyName);
        return (field != null) ? field : defaultValue;
    }

    public static LogField fromLegacyName(String legacyName) {
        return fromLegacyName(legacyName, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a LogField, even with the
        // same names.
        if (getClass() != obj.getClass()) {
            return false;
        }

        // typesafe strict equality.
        if (this == obj) {
            return true;
        }
        final LogField that = (LogField) obj;

        // note that, strict equality means two objects represent
        // the exactly same state.
        return TextUtils.equals(this.featureName, that.featureName) &&
                TextUtils.equals(this.legacyName, that.legacyName);
    }

    /**
     * Mirrors equals by mixing both names. A null name counts as 0, so an instance with both names
     * null hashes to 31 * (31 * 17 + 0) + 0 = 16337.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + ((featureName == null) ? 0 : featureName.hashCode());
        result = 31 * result + (legacyName == null ? 0 : legacyName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // putOpt skips null values, so LEGACY_PLATFORM prints only its legacyField entry. The JSON
        // is indented by two spaces, and the Object default string is used if building it fails.
        String ret = "";
        try {
            ret = new JSONObject()
                    .putOpt("featureField", featureName)
                    .putOpt("legacyField", legacyName)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = super.toString();
        }
        return ret;
    }
}
