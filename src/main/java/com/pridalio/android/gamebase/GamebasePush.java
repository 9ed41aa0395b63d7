/*
 * Selects one push adapter at initialize time and drives registration and querying through it with
 * a shared settings map. initialize tries the "FCM" adapter, then the "TENCENT" adapter, and keeps
 * the first one found. It fills the map with endpoint URLs built from the zone type, the push app
 * key stored earlier by onLaunchingInfoUpdate, the country, the default channel and
 * adapter-specific keys, then calls the adapter's init. registerPush and queryPush first check
 * Gamebase initialization, adapter presence and login. They then add the activity, user id,
 * agreement flags and language to the same map and pass a read-only view of it to the adapter.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePush extends GamebaseModule {
    /**
     * Log Tag
     */
    private static final String TAG = GamebasePush.class.getSimpleName();
    /**
     * Exception Error Domain
     */
    private static final String DOMAIN = GamebasePush.class.getCanonicalName();

    /**
     * Keys of the settings map; getPushSettings writes the PushConfiguration flags under the three
     * agreement keys.
     */
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private static final String KEY_CHANNEL = "channel";

    /**
     * Values stored under KEY_PUSH_TYPE: the first adapter's branch writes TCPUSH_TYPE_GCM and the
     * second writes TCPUSH_TYPE_TENCENT.
     */
    private static final String TCPUSH_TYPE_GCM = "GCM";
    private static final String TCPUSH_TYPE_TENCENT = "TENCENT";
    private static final String KEY_PUSH_TYPE = "pushType";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_ACCESS_ID = "accessId";
    private static final String KEY_ACCESS_KEY = "accessKey";

    private static final String TCPUSH_URI_HOST = "push.cloud.pridalio.com";
    private static final String TCPUSH_SERVER_API_NAME = "api";
    private static final String TCPUSH_ANALYTICS_API_NAME = "collector";

    /**
     * Channel written by initializePushSettings on every initialize.
     */
    private static final String TCPUSH_DEFAULT_CHANNEL = "default";
    private static final String URI_SCHEME = "https://";

    /**
     * initializePushSettings reads this during initialize, so a key set by onLaunchingInfoUpdate
     * after initialize does not reach the map until initialize runs again.
     */
    private String mTcPushAppKey;
    private Pushable mPushable = null;
    /**
     * One map reused across initialize, registerPush and queryPush; keys written by earlier calls
     * remain unless they are overwritten.
     */
    private Map<String, Object> mPushSettings = null;

    private GamebasePush() {
    }

    public static GamebasePush getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Creates the map on first use, then writes the server and collector URLs, app key, country
     * and channel. For zone "REAL" in any case the hosts get no prefix. For any other zone, such
     * as "Beta", the lowercased zone plus a hyphen ("beta-") is placed before the "api" and
     * "collector" labels.
     */
    private Map<String, Object> initializePushSettings() {
        Logger.v(TAG, "initializePushSettings()");

        if (mPushSettings == null) {
            mPushSettings = new HashMap<>();
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String serverUrl = "https://" + TCPUSH_SERVER_API_NAME + "-push.cloud.pridalio.com";
        String collectorUrl = "https://" + TCPUSH_ANALYTICS_API_NAME + "-push.cloud.pridalio.com";

        if (zoneType.equalsIgnoreCase("real") == false) {
            String prefix = zoneType.toLowerCase() + "-";
            serverUrl = "https://" + prefix + TCPUSH_SERVER_API_NAME + "-push.cloud.pridalio.com";
            collectorUrl = "https://" + prefix + TCPUSH_ANALYTICS_API_NAME + "-push.cloud.pridalio.com";
        }

        mPushSettings.put("serverUrl", serverUrl);
        mPushSettings.put("analytics_url", collectorUrl);

        // set app key (set in onLaunchingInfoUpdate)
        mPushSettings.put("appKey", mTcPushAppKey);
        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());

        // channel
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);

        return mPushSettings;
    }

    void initialize(GamebaseConfiguration initializeConfiguration) {
        Logger.v(TAG, "initialize()");
        // Cleared first so that, when no adapter is found, the push methods report not-supported.
        mPushable = null;

        boolean hasPush = false;

        // FCM configuration
        try {
            Pushable pushable = PushProvider.newPushable("FCM");
            // hasPush and mPushable are set before the settings are filled, so a RuntimeException
            // while filling them still leaves this adapter chosen.
            hasPush = true; // push adapter exists
            mPushable = pushable;

            Map<String, Object> settings = initializePushSettings();
            settings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
            settings.put(KEY_SENDER_ID, initializeConfiguration.getFCMSenderId());
        } catch (RuntimeException e) {
            // failed to push configuration
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            // A ReflectionException from the lookup only means this adapter is not packaged.
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        // Tencent Push configuration
        try {
            Pushable pushable = PushProvider.newPushable("TENCENT");

            // When both adapters are present, the first stays in use and the second's settings are
            // never written; only an error is logged.
            if (hasPush) {
                Logger.e(TAG, "Duplicated push adapter. Use only one push adapter!");
            } else {
                hasPush = true; // push adapter exists
                mPushable = pushable;

                Map<String, Object> settings = initializePushSettings();
                settings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                settings.put(KEY_ACCESS_ID, initializeConfiguration.getTencentAccessId());
                settings.put(KEY_ACCESS_KEY, initializeConfiguration.getTencentAccessKey());
            }
        } catch (RuntimeException e) {
            // failed to push configuration
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        if (hasPush) {
            // init is called once, on whichever adapter was kept.
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }

    /**
     * Checks run in order and the first failure is returned: Gamebase not initialized, no adapter,
     * not logged in. Null means the call may proceed.
     */
    private GamebaseException checkInitializationError() {
        if (Gamebase.isInitialized() == false) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
        }

        if (mPushable == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
        }

        return null;
    }

    /**
     * Adds per-call values to the shared map. An empty or null language code is replaced by
     * PushUtil's default, which is also written back into the caller's PushConfiguration. The
     * returned map is a read-only view of mPushSettings, not a copy.
     */
    private Map<String, Object> getPushSettings(Activity activity, PushConfiguration newConfiguration) {
        Logger.d(TAG, "getPushSettings(" + newConfiguration.toString() + ")");

        mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        mPushSettings.put(KEY_AGREE_NOTIFICATION, newConfiguration.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, newConfiguration.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, newConfiguration.adAgreementNight);

        // set language
        if (TextUtils.isEmpty(newConfiguration.displayLanguageCode)) {
            // set default push language code
            newConfiguration.displayLanguageCode = PushUtil.getDefaultPushLanguageCode();
        }
        mPushSettings.put(KEY_LANGUAGE, newConfiguration.displayLanguageCode);

        return Collections.unmodifiableMap(mPushSettings);
    }

    public void registerPush(Activity activity, PushConfiguration pushConfiguration, final GamebaseCallback callback) {
        Logger.d(TAG, "registerPush(" + pushConfiguration + ")");

        // 1. check errors
        final GamebaseException errorOrNull = checkInitializationError();
        // Initialization errors are reported before the null check on pushConfiguration, so when
        // both apply the caller gets the initialization error.
        if (errorOrNull != null) {
            callback.onCallback(errorOrNull);
            return;
        }
        // 2. check inputs
        if (pushConfiguration == null) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        // 3. form parameters
        Map<String, Object> parameters = getPushSettings(activity, pushConfiguration);

        // 4. register push
        mPushable.registerPush(parameters, new Pushable.PushCallback() {

            @Override
            public void onError(GamebaseException e) {
                Logger.w(TAG, "registerPush().onError() : " + e.getMessage());
                callback.onCallback(e);
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(null);
            }
        });
    }

    // Gamebase Push
    public void queryPush(Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
        // Builds parameters from a placeholder PushConfiguration created with three false
        // arguments; its language, if empty, is filled with the default by getPushSettings.
        Logger.d(TAG, "queryPush()");

        // check initialization error
        GamebaseException errorOrNull = checkInitializationError();
        if (errorOrNull != null) {
            callback.onCallback(null, errorOrNull);
            return;
        }

        // form Parameters
        Map<String, Object> parameters = getPushSettings(activity, new PushConfiguration(false, false, false));

        // query push
        mPushable.queryPush(parameters, new Pushable.PushConfigurationCallback() {
            @Override
            public void onError(GamebaseException error) {
                Logger.w(TAG, "queryPush().onError() : " + error.getMessage());
                callback.onCallback(null, error);
            }

            @Override
            public void onSuccess(PushConfiguration newConfiguration) {
                Logger.d(TAG, "queryPush().onSuccess()");
                // The language code is cleared from the returned configuration before the caller
                // sees it.
                newConfiguration.displayLanguageCode = null;
                callback.onCallback(newConfiguration, null);
            }
        });
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // must receive push key (appKey)
        mTcPushAppKey = launchingInfo.getAppKey("push");
    }

    /**
     * Singleton
     */
    private static class Singleton {
        // Initialization-on-demand holder
        private static final GamebasePush INSTANCE = new GamebasePush();
    }

}
