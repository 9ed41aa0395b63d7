/*
 * Process-wide holder of app, device and configuration facts. initialize stores the application
 * context, which the app-name, device-key and carrier getters need. The setters fill the
 * configuration fields. The remaining getters read the platform, preferences or telephony on every
 * call, apart from the guest UUID, which is cached once found.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.telephony.TelephonyInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * What the SDK knows of the app, the device and the game's configuration: set up by activeApp
 * (context) and initialize (configuration), read by every module. The gateway URL follows the
 * zone: "wss://api-gamebase.cloud.pridalio.com", with "<zone>-" before the host outside "real".
 */
public final class GamebaseSystemInfo {
    private static final String OS_CODE = "AOS";
    private static final String GATEWAY_HOST = "api-gamebase.cloud.pridalio.com";
    private static final String PREF_GUEST_UUID = "gamebase_guest_uuid";

    private Context mApplicationContext;
    private String mAppId;
    private String mAppVersion;
    /**
     * Defaults to "real", which getServerUrl maps to no host prefix.
     */
    private String mZoneType = "real";
    /**
     * Starts at the build-time value; setServerApiVersion may replace it.
     */
    private String mServerApiVersion = BuildConfig.SERVER_API_VERSION;
    private String mStoreCode;
    private GamebaseConfiguration mConfiguration;
    private boolean mIsDebugMode;
    private String mGuestUUID;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity passed here is
     * not held. Must run before getAppName or getDeviceKey, which dereference it directly.
     */
    public void initialize(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    // region configuration
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getZoneType() {
        return mZoneType;
    }

    public void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public void setServerApiVersion(String serverApiVersion) {
        mServerApiVersion = serverApiVersion;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public GamebaseConfiguration getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        mConfiguration = configuration;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public String getServerUrl() {
        // Null or any casing of "real" gives no prefix; any other zone is lowercased, so "ALPHA"
        // puts "alpha-" before GATEWAY_HOST.
        String prefix = (mZoneType == null || "real".equalsIgnoreCase(mZoneType)) ? "" : mZoneType.toLowerCase() + "-";
        return "wss://" + prefix + GATEWAY_HOST;
    }

    public String getSDKVersion() {
        return BuildConfig.SDK_VERSION;
    }
    // endregion

    // region app and device
    public String getAppName() {
        ApplicationInfo info = mApplicationContext.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, so String.valueOf turns it into a String.
        return String.valueOf(mApplicationContext.getPackageManager().getApplicationLabel(info));
    }

    public String getOsCode() {
        return OS_CODE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** The guest identity: made once and kept in preferences, so a guest account survives restarts. */
    public synchronized String getGuestUUID() {
        // Looked up first in memory, then in preferences, then created; the method is synchronized
        // so two threads cannot each create and store a different UUID.
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString(PREF_GUEST_UUID, null);
            // An empty stored value counts as missing and is replaced.
            if (TextUtils.isEmpty(mGuestUUID)) {
                mGuestUUID = UUID.randomUUID().toString();
                PreferencesUtil.putString(PREF_GUEST_UUID, mGuestUUID);
            }
        }
        return mGuestUUID;
    }

    public String getDeviceKey() {
        String androidId = Settings.Secure.getString(mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, the guest UUID is used instead, so the key is not
        // empty.
        return TextUtils.isEmpty(androidId) ? getGuestUUID() : androidId;
    }

    public String getDeviceLanguageCode() {
        DisplayLanguage displayLanguage = DisplayLanguage.getInstance();
        // When DisplayLanguage.getInstance returns null, the locale's language is used.
        return displayLanguage != null ? displayLanguage.getDeviceLanguageCode() : LocaleUtil.getLanguage();
    }

    /** The language the SDK's texts are shown in; the device language before initialize. */
    public String getDisplayLanguageCode() {
        DisplayLanguage displayLanguage = DisplayLanguage.getInstance();
        return displayLanguage != null ? displayLanguage.getDisplayLanguageCode() : getDeviceLanguageCode();
    }

    public String getNetworkName() {
        return GamebaseNetworkManager.getInstance().getTypeName();
    }
    // endregion

    // region carrier and country
    /** MCC + MNC of the USIM. */
    public String getCarrierCode() {
        return TelephonyInfo.getSimOperator(mApplicationContext);
    }

    public String getCarrierName() {
        return TelephonyInfo.getSimOperatorName(mApplicationContext);
    }

    public String getNetworkOperatorName() {
        return TelephonyInfo.getNetworkOperatorName(mApplicationContext);
    }

    public String getCountryCodeOfUSIM() {
        // Locale.ROOT keeps the uppercasing independent of the device locale, so "kr" always
        // becomes "KR".
        return TelephonyInfo.getSimCountryIso(mApplicationContext).toUpperCase(Locale.ROOT);
    }

    public String getCountryCodeOfDevice() {
        return LocaleUtil.getCountry();
    }

    /** ISO 3166-1 alpha-2: the USIM's country, else the device's. */
    public String getCountryCode() {
        String usimCountryCode = getCountryCodeOfUSIM();
        // A device without a SIM country gives an empty USIM code, so the device locale's country
        // is returned.
        return TextUtils.isEmpty(usimCountryCode) ? getCountryCodeOfDevice() : usimCountryCode;
    }
    // endregion

    private static class Singleton {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }
}
