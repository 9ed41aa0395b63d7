package com.pridalio.android.pushsdk;

import android.content.Context;

import com.pridalio.android.pushsdk.api.ServerUrls;
import com.pridalio.android.pushsdk.enums.ServiceZone;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Immutable set of request parameters. Every field is copied from a Builder and there are no
 * setters, so changing a value means building a new instance.
 */
public class PushParams {
    private Context context;
    private PushType pushType;
    private String appKey;
    private String userId;
    private String channel;
    private ServiceZone serviceZone;
    private String country;
    private String language;
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;

    /**
     * Values are copied here, so later changes to the Builder do not affect a PushParams that is
     * already built.
     */
    private PushParams(Builder builder) {
        this.appKey = builder.appKey;
        this.userId = builder.userId;
        this.context = builder.context;
        this.channel = builder.channel;
        this.pushType = builder.pushType;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
        this.isNotificationAgreement = builder.isNotificationAgreement;
        this.isAdAgreement = builder.isAdAgreement;
        this.isNightAdAgreement = builder.isNightAdAgreement;
    }

    public static class Builder {
        private Context context;
        private PushType pushType;
        private String appKey;
        private String userId;
        private String channel;
        private ServiceZone serviceZone;
        private String country;
        private String language;
        private boolean isNotificationAgreement;
        private boolean isAdAgreement;
        private boolean isNightAdAgreement;

        /**
         * Creates an instance of PushParams.Builder with minimum parameters.
         *
         * @param context  An Android {@link Context}. It will be converted to application {@link Context}
         * @param appKey   Public API key
         * @param userId   User identification
         * @param pushType Provider-specific identities
         */
        public Builder(
                Context context,
                String appKey,
                String userId,
                PushType pushType
        ) {
            // The application context is kept so that holding these params does not keep an
            // Activity alive. A null context throws NullPointerException here.
            this.context = context.getApplicationContext();
            this.appKey = appKey;
            this.userId = userId;
            this.pushType = pushType;
            // These defaults match the ones fromMap uses when a map key is absent. Keep the two in
            // step.
            this.channel = "default";
            this.serviceZone = ServiceZone.REAL;
            // The country is read from the context passed in, not from the stored application
            // context.
            this.country = DeviceUtils.getCountryCode(context);
            this.language = Locale.getDefault().getLanguage();
        }

        /**
         * Creates an instance of {@link PushParams}.
         */
        public PushParams build() {
            return new PushParams(this);
        }

        /**
         * Sets channel identification.
         *
         * @param channel channel identification
         * @return PushParams.Builder
         */
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Sets service zone. The {@link Builder} uses default value if this isn't set expressly.
         *
         * @param serviceZone service zone. default value is {@link ServiceZone#REAL}
         * @return PushParams.Builder
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets user's country code. The {@link Builder} uses default value if this isn't set expressly.
         *
         * @param country user's country code. default value is get current geographic of the device.
         * @return PushParams.Builder
         */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Sets user's language code. The {@link Builder} uses default value if this isn't set expressly.
         *
         * @param language user's language code. default value is get current language of locale
         * @return PushParams.Builder
         */
        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Sets notification agreement.
         *
         * @param isNotificationAgreement notification agreement
         * @return PushParams.Builder
         */
        public Builder setNotificationAgreement(boolean isNotificationAgreement) {
            this.isNotificationAgreement = isNotificationAgreement;
            return this;
        }

        /**
         * Sets AD(Advertisement) agreement.
         *
         * @param isAdAgreement Advertisement agreement
         * @return PushParams.Builder
         */
        public Builder setAdAgreement(boolean isAdAgreement) {
            this.isAdAgreement = isAdAgreement;
            return this;
        }

        /**
         * Sets night AD(Advertisement) agreement.
         *
         * @param isNightAdAgreement night advertisement agreement
         * @return PushParams.Builder
         */
        public Builder setNightAdAgreement(boolean isNightAdAgreement) {
            this.isNightAdAgreement = isNightAdAgreement;
            return this;
        }
    }

    /**
     * Builds params from the deprecated map API. The activity is passed as the context, and the
     * Builder reduces it to the application context. Map values must already have the expected
     * Java types, because the casts are unchecked until the values are used.
     */
    static PushParams fromMap(Context context, String appKey, String userId, Map<String, Object> map) {
        String pushTypeString = (String)map.get(PushSdk.KEY_PUSH_TYPE);
        PushType pushType = null;
        // A switch on a String throws NullPointerException when the push type value is null. A
        // value other than the three PUSH_TYPE constants leaves pushType null.
        switch (pushTypeString) {
            case PushSdk.PUSH_TYPE_ADM:
                pushType = PushType.adm();
                break;
            case PushSdk.PUSH_TYPE_GCM:
                pushType = PushType.gcm( (String) map.get(PushSdk.KEY_SENDER_ID));
                break;
            case PushSdk.PUSH_TYPE_TENCENT:
                // The access id comes as its decimal text, the type that PushSdk.KEY_ACCESS_ID declares.
                pushType = PushType.tencent(Long.parseLong((String) map.get(PushSdk.KEY_ACCESS_ID)), (String) map.get(PushSdk.KEY_ACCESS_KEY));
                break;
        }

        String serverUrl = (String) map.get(PushSdk.KEY_SERVER_URL);
        // The zone follows the server URL and replaces the REAL default that the Builder set.
        ServiceZone serviceZone = ServerUrls.getZoneByUrl(serverUrl);

        Builder builder = new Builder(context, appKey, userId, pushType);
        builder.setChannel(getOrDefault(map, PushSdk.KEY_CHANNEL, "default"));
        builder.setServiceZone(serviceZone);
        // The device country and locale defaults are computed even when the key is present,
        // because arguments are evaluated before the call.
        builder.setCountry(getOrDefault(map, PushSdk.KEY_COUNTRY, DeviceUtils.getCountryCode(context)));
        builder.setLanguage(getOrDefault(map, PushSdk.KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        // T is inferred as Boolean here. A null stored value throws NullPointerException when it
        // is unboxed for the setter, and a String such as "true" throws ClassCastException.
        builder.setNotificationAgreement(getOrDefault(map, PushSdk.KEY_AGREE_NOTIFICATION, false));
        builder.setAdAgreement(getOrDefault(map, PushSdk.KEY_AGREE_AD, false));
        builder.setNightAdAgreement(getOrDefault(map, PushSdk.KEY_AGREE_NIGHT_AD, false));
        return builder.build();
    }

    /**
     * Returns the default only when the key is absent. A key mapped to null yields null. The cast
     * is unchecked, so a wrong type surfaces at the caller.
     */
    private static <T> T getOrDefault(Map<String, Object> map, String key, T defaultValue) {
        if (map.containsKey(key)) {
            return (T) map.get(key);
        } else {
            return defaultValue;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public Context getContext() {
        return context;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public PushType getPushType() {
        return pushType;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdAgreement() {
        return isAdAgreement;
    }

    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }

    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

}
