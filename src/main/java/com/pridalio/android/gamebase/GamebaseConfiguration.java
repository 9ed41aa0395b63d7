package com.pridalio.android.gamebase;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * This class provides a method to configure {@link Gamebase} library.
 *
 * @see Builder
 */
public class GamebaseConfiguration {

    private static final String TAG = GamebaseConfiguration.class.getSimpleName();

    /**
     * The builder has no setter for the server API version, so every configuration built here
     * carries this value.
     */
    private static final String SERVER_API_VERSION = "v1.1.2";
    private static final String DEFAULT_SERVICE_ZONE = "real";

    /**
     * Version of API supported on server side.
     */
    private String mServerApiVersion;

    /**
     * Gamebase service zone.
     *
     * @see ZoneType
     */
    private String mZoneType;

    /**
     * unique ID issued by Gamebase
     */
    private final String mAppId;

    /**
     * Application version
     */
    private final String mAppVersion;

    /**
     * UI Popup configuration
     */
    private UIPopupConfiguration mUIPopupConfiguration;

    /**
     * Store identifier for IAP
     */
    private String mStoreCode;

    /**
     * FCM Sender ID
     */
    private String mFCMSenderId;

    /**
     * Tencent AccessId
     */
    private String mTencentAccessId;

    /**
     * Tencent AccessKey
     */
    private String mTencentAccessKey;

    /**
     * Display Language for all external sdk
     */
    private String mDisplayLanguage;

    /**
     * Create a new {@link Gamebase} configuration
     *
     * @param builder Instance of {@link Builder}
     */
    private GamebaseConfiguration(final Builder builder) {
        this.mAppId = builder.mAppId;
        this.mAppVersion = builder.mAppVersion;
        // The zone and store code always hold either the builder defaults or a value that passed
        // the ZoneType or StoreCode check.
        this.mZoneType = builder.mZoneType;
        this.mServerApiVersion = builder.mServerApiVersion;
        // The builder's UIPopupConfiguration object is shared, not copied. Every other field is a
        // String value, so later builder calls leave this configuration unchanged.
        this.mUIPopupConfiguration = builder.mUIPopupConfiguration;
        this.mStoreCode = builder.mStoreCode;
        this.mFCMSenderId = builder.mFCMSenderId;
        this.mTencentAccessId = builder.mTencentAccessId;
        this.mTencentAccessKey = builder.mTencentAccessKey;
        this.mDisplayLanguage = builder.mDisplayLanguage;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public String getZoneType() {
        return mZoneType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * Get Display Language Code.
     * If the display language has not been specified, the default system language is returned.
     *
     * @return The display language code.
     */
    public String getDisplayLanguageCode() {
        // The fallback is evaluated on every call, not stored. A null or empty language therefore
        // follows whatever LocaleUtil reports at the time of the call.
        return TextUtils.isEmpty(mDisplayLanguage) ? LocaleUtil.getLanguage() : mDisplayLanguage;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Builder for {@link GamebaseConfiguration}
     */
    public static class Builder {

        /**
         * Gamebase service zone.
         *
         * @see ZoneType
         */
        private String mZoneType = DEFAULT_SERVICE_ZONE;

        /**
         * Version of API supported on server side.
         */
        private String mServerApiVersion = SERVER_API_VERSION;

        /**
         * UI Popup configuration
         */
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();

        /**
         * Store identifier for IAP
         */
        private String mStoreCode = "GG";

        /**
         * unique ID issued by Gamebase
         */
        private String mAppId;

        /**
         * Application version
         */
        private String mAppVersion;

        /**
         * FCM Sender ID
         */
        private String mFCMSenderId;

        /**
         * Tencent AccessId
         */
        private String mTencentAccessId;

        /**
         * Tencent AccessKey
         */
        private String mTencentAccessKey;

        /**
         * Display Language for external sdk
         */
        private String mDisplayLanguage;

        /**
         * Constructor for {@link Builder}
         *
         * @deprecated Use {@link #Builder(String, String)}.
         */
        @Deprecated
        public Builder() {
        }

        /**
         * Constructor for {@link Builder} with essential parameters
         *
         * @param appId unique ID issued by Gamebase.
         * @param appVersion Application version set by the user.
         */
        public Builder(String appId, String appVersion) {
            // Both values are checked here only. The deprecated setters below can still overwrite
            // them with null or empty strings afterwards.
            Validate.notNullOrEmpty(appId, "AppId");
            Validate.notNullOrEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Builds a new {@link GamebaseConfiguration}
         *
         * @return a new {@link GamebaseConfiguration} with the given parameters
         */
        public GamebaseConfiguration build() {
            // Each call creates a new configuration from the builder's current state. The builder
            // stays usable, but all configurations it builds share its single
            // UIPopupConfiguration.
            return new GamebaseConfiguration(this);
        }

        /**
         * Sets an unique ID issued by Gamebase.
         * @param appId unique ID issued by Gamebase
         *
         * @return builder object
         *
         * @deprecated Use {@link #Builder(String, String)} in the constructor.
         */
        @Deprecated
        public Builder setAppId(final String appId) {
            // No validation is done here, unlike the two-argument constructor.
            mAppId = appId;
            return this;
        }

        /**
         * Sets an application version.
         * @param appVersion Application version set by the user.
         *
         * @return builder object
         *
         * @deprecated Use {@link #Builder(String, String)} in the constructor.
         */
        @Deprecated
        public Builder setAppVersion(final String appVersion) {
            // No validation is done here, unlike the two-argument constructor.
            mAppVersion = appVersion;
            return this;
        }

        /**
         * Sets the Gamebase service zone. An invalid zone is logged and ignored.
         *
         * @param serviceZone Service zone
         *
         * @return builder object
         *
         * @see ZoneType
         */
        public Builder setZoneType(final String serviceZone) {
            // A rejected zone does not reset the field. The builder keeps the last valid zone, or
            // DEFAULT_SERVICE_ZONE if none was set. The message reads "null : ..." when the
            // argument is null.
            if (ZoneType.isValid(serviceZone) == false) {
                Logger.e(TAG, serviceZone + " : is not 'Server Zone Type'. See " + ZoneType.class.getCanonicalName());
            } else {
                this.mZoneType = serviceZone;
            }
            return this;
        }

        /**
         * Sets whether to show an UI popup.
         *
         * @param enablePopup If it is true, Gamebase displays popup UI automatically.
         *
         * @return The builder object
         */
        public Builder enablePopup(final boolean enablePopup) {
            // The builder's UIPopupConfiguration instance is handed to every configuration it
            // builds without copying, so calling this after build() also changes the popup flag of
            // configurations already built. The same holds for the other two popup setters.
            mUIPopupConfiguration.enablePopup = enablePopup;
            return this;
        }

        /**
         * Sets whether to show a popup for Gamebase launching status.
         *
         * @param enableLaunchingStatusPopup If it is true, Gamebase displays a popup UI for the launching status.
         *
         * @return The builder object
         */
        public Builder enableLaunchingStatusPopup(final boolean enableLaunchingStatusPopup) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        /**
         * Sets whether to show a popup for Gamebase ban status.
         *
         * @param enableBanPopup If it is true, Gamebase displays a popup UI when ban status.
         *
         * @return The builder object
         */
        public Builder enableBanPopup(final boolean enableBanPopup) {
            mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        /**
         * Sets a store identifier for IAP. An invalid code is logged and ignored.
         *
         * @param storeCode Store identifier for IAP
         *
         * @return builder object
         *
         * @see PurchaseProvider.StoreCode
         */
        public Builder setStoreCode(final String storeCode) {
            // A rejected code leaves the previous valid code in place, or the builder's initial
            // code if none was set.
            if (PurchaseProvider.StoreCode.isValid(storeCode) == false) {
                Logger.e(TAG, storeCode + " : is not 'IAP Store Code'. See " + PurchaseProvider.StoreCode.class.getCanonicalName());
            } else {
                this.mStoreCode = storeCode;
            }
            return this;
        }

        /**
         * Sets a FCM Sender ID.
         *
         * @param fcmSenderId FCM Sender ID for FCM(Firebase Cloud Messaging)
         *
         * @return builder object
         */
        public Builder setFCMSenderId(final String fcmSenderId) {
            // This is stored as given. Null or empty values are not checked here.
            mFCMSenderId = fcmSenderId;
            return this;
        }

        /**
         * Sets the Tencent AccessKey.
         *
         * @param tencentAccessKey Tencent AccessKey for Tencent SDK
         * @return builder object
         */
        public Builder setTencentAccessKey(final String tencentAccessKey) {
            mTencentAccessKey = tencentAccessKey;
            return this;
        }

        /**
         * Sets the Tencent AccessId.
         *
         * @param tencentAccessId Tencent AccessId for Tencent SDK
         * @return builder object
         */
        public Builder setTencentAccessId(final String tencentAccessId) {
            mTencentAccessId = tencentAccessId;
            return this;
        }

        /**
         * Sets the Display Language for all external sdk.
         *
         * @param displayLanguageCode the display language
         * @return builder object
         */
        public Builder setDisplayLanguageCode(final String displayLanguageCode) {
            // Null or empty values are accepted and make getDisplayLanguageCode fall back to the
            // system language.
            mDisplayLanguage = displayLanguageCode;
            return this;
        }
    }

}
