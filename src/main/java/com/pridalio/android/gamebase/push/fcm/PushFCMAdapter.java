/*
 * Implements Pushable on top of the push SDK. registerPush and queryPush each check the settings
 * map with getParameterError and send any failure straight to the callback. Otherwise they post
 * the SDK call to the main thread and turn its integer result codes into GamebaseException through
 * getResultError. registerPush first initializes PushAnalytics from the same settings, and
 * CustomPushFCMListener checks that state before it reports received pushes. The class holds no
 * state beyond constants.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

public class PushFCMAdapter implements Pushable {
    private static final String TAG = PushFCMAdapter.class.getSimpleName();
    private static final String DOMAIN = PushFCMAdapter.class.getCanonicalName();

    /**
     * Maps a push SDK result code to a GamebaseException, or to null for ERROR_NONE.
     * ERROR_ALREADY_IN_PROGRESS gets its own Gamebase code, unlisted codes get PUSH_UNKNOWN_ERROR,
     * and every other listed code gets PUSH_EXTERNAL_LIBRARY_ERROR. For example,
     * ERROR_NETWORK_FAIL yields PUSH_EXTERNAL_LIBRARY_ERROR with the message "ERROR_NETWORK_FAIL".
     * The raw SDK code is kept in a nested exception under the domain TCPushSDK.
     */
    private GamebaseException getResultError(final int result) {
        GamebaseException error = null;
        if (result != PushSdk.ERROR_NONE) {
            String message = null;
            int code = 0;
            switch (result) {
                case PushSdk.ERROR_SYSTEM_FAIL:
                    message = "ERROR_SYSTEM_FAIL";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                case PushSdk.ERROR_NETWORK_FAIL:
                    message = "ERROR_NETWORK_FAIL";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                case PushSdk.ERROR_SERVER_FAIL:
                    message = "ERROR_SERVER_FAIL";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                case PushSdk.ERROR_ALREADY_IN_PROGRESS:
                    message = "ERROR_ALREADY_IN_PROGRESS";
                    code = GamebaseError.PUSH_ALREADY_IN_PROGRESS_ERROR;
                    break;
                case PushSdk.ERROR_INVALID_PARAMETERS:
                    message = "ERROR_INVALID_PARAMETERS";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                case PushSdk.ERROR_PERMISSION_REQUIRED:
                    message = "ERROR_PERMISSION_REQUIRED";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                case PushSdk.ERROR_PARSE_JSON_FAIL:
                    message = "ERROR_PARSE_JSON_FAIL";
                    code = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                    break;
                default:
                    message = "UNKNOWN_ERROR";
                    code = GamebaseError.PUSH_UNKNOWN_ERROR;
                    break;
            }
            Logger.w(TAG, "TCPush SDK Error : " + message);
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, code,
                    message,
                    new GamebaseException("TCPushSDK", result, message));
        }
        return error;
    }

    /**
     * Returns the first missing setting as error code 3, or null when all are present. The order
     * is appKey, activity, pushType, senderId for GCM (accessId and accessKey for TENCENT), then the
     * three agreement flags. appKey and
     * pushType are cast to String, so any other type throws.
     */
    private GamebaseException getParameterError(final Map<String, Object> settings) {
        // The nested else branches stop at the first failed check, so a call reports only one
        // problem even when several settings are missing.
        GamebaseException error = null;
        if (settings == null) {
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Settings are null");
        } else {
            final String appKey = (String) settings.get("appKey");
            if (TextUtils.isEmpty(appKey)) {
                error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AppKey is empty");
            } else {
                // activity is only checked for null here; it is cast to Activity later, in
                // initPushAnalytics.
                final Object activity = settings.get("activity");
                if (activity == null) {
                    error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Activity is null");
                } else {
                    final String pushType = (String) settings.get("pushType");
                    if (TextUtils.isEmpty(pushType)) {
                        error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushType is empty");
                    } else {
                        // GCM needs senderId and TENCENT needs accessId and accessKey; any other
                        // pushType passes straight on to the agreement checks.
                        if (pushType.equalsIgnoreCase("GCM")) {
                            final String senderId = (String) settings.get("senderId");
                            if (TextUtils.isEmpty(senderId)) {
                                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "SenderId is empty");
                            }
                        } else if (pushType.equalsIgnoreCase("TENCENT")) {
                            final String accessId = (String) settings.get("accessId");
                            if (TextUtils.isEmpty(accessId)) {
                                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessId is empty");
                            }
                            final String accessKey = (String) settings.get("accessKey");
                            if (TextUtils.isEmpty(accessKey)) {
                                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessKey is empty");
                            }
                        }
                        // The three agreement flags are only checked for presence. Their type and
                        // value are not checked, so a false value passes.
                        final Object isNotificationAgreement = settings.get("isNotificationAgreement");
                        if (isNotificationAgreement == null) {
                            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AgreeNotification is null");
                        } else {
                            final Object isAdAgreement = settings.get("isAdAgreement");
                            if (isAdAgreement == null) {
                                error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AdAgreement is null");
                            } else {
                                final Object isNightAdAgreement = settings.get("isNightAdAgreement");
                                if (isNightAdAgreement == null) {
                                    error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "NightAdAgreement is null");
                                }
                            }
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Only logs the adapter and SDK versions; it sets up nothing that register or query depend on.
     */
    @Override
    public void init() {
        Logger.d(TAG, "init()");
        Logger.d(TAG, "Push FCM Adapter Version: " + PushAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud Push SDK Version: " + PushSdk.getSdkVersion());
    }

    /**
     * Does nothing when settings or activity is null. analytics_url is not validated, so it may be
     * passed on as null. The activity's application context is given to PushAnalytics, not the
     * activity itself.
     */
    private void initPushAnalytics(Map<String, Object> settings) {
        Logger.d(TAG, "initPushAnalytics()");
        if (settings != null) {
            Activity activity = (Activity) settings.get("activity");
            if (activity != null) {
                String analyticsUrl = (String) settings.get("analytics_url");
                String appKey = (String) settings.get("appKey");
                Logger.v(TAG, "PushAnalytics.initialize(" + analyticsUrl + ", " + appKey + ")");
                PushAnalytics.initialize(activity.getApplicationContext(), analyticsUrl, appKey);
            }
        }
    }

    /**
     * Errors reach the callback by two routes. An invalid settings map is reported synchronously
     * on the caller's thread, while the SDK's answer arrives later through OnRegister.
     */
    @Override
    public void registerPush(final Map<String, Object> settings, final PushCallback callback) {
        Logger.d(TAG, "registerPush()");
        final GamebaseException settingsError = getParameterError(settings);
        if (settingsError != null) {
            callback.onError(settingsError);
        } else {
            // PushAnalytics is initialized here, after validation and before registration is
            // posted; queryPush never does this.
            initPushAnalytics(settings);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The SDK call runs on the main looper. appKey and uid are read from settings,
                    // and the whole map is passed as well.
                    int result = PushSdk.register((String) settings.get("appKey"), (String) settings.get("uid"), new PushSdk.OnRegister() {
                        @Override
                        public void fire(final int result) {
                            final GamebaseException error = getResultError(result);
                            if (error == null) {
                                Logger.d(TAG, "registerPush() succeeded.");
                                callback.onSuccess();
                            } else {
                                callback.onError(error);
                            }
                        }
                    }, settings);
                    // register's immediate return code is checked apart from the OnRegister
                    // result, so a request the SDK rejects at once is reported here.
                    final GamebaseException error = getResultError(result);
                    if (error != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Uses the same validation and main-thread posting as registerPush, but does not initialize
     * PushAnalytics. The SDK's answer comes through OnQuery.
     */
    @Override
    public void queryPush(final Map<String, Object> settings, final PushConfigurationCallback callback) {
        Logger.d(TAG, "queryPush()");
        final GamebaseException settingsError = getParameterError(settings);
        if (settingsError != null) {
            callback.onError(settingsError);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int result = PushSdk.query((String) settings.get("appKey"), (String) settings.get("uid"), new PushSdk.OnQuery() {
                        @Override
                        public void fire(final int result, Map<String, Object> data) {
                            final GamebaseException error = getResultError(result);
                            if (error == null) {
                                PushConfiguration pushConfiguration = null;
                                try {
                                    Logger.v(TAG, "queryPush data - " + data.toString());
                                    // Each agreement flag defaults to false when its key is
                                    // absent. For example, data that holds only isAdAgreement=true
                                    // yields (false, true, false).
                                    pushConfiguration = new PushConfiguration(
                                            (data.containsKey("isNotificationAgreement") ? (boolean) data.get("isNotificationAgreement") : false),
                                            (data.containsKey("isAdAgreement") ? (boolean) data.get("isAdAgreement") : false),
                                            (data.containsKey("isNightAdAgreement") ? (boolean) data.get("isNightAdAgreement") : false)
                                    );
                                } catch (Exception e) {
                                    // Any exception while reading data, such as a value that is
                                    // not a Boolean, a key mapped to null, or a null map, is
                                    // reported as INVALID_JSON_FORMAT. The return keeps onSuccess
                                    // from running.
                                    Logger.w(TAG, "queryPush() Exception : " + e.getMessage());

                                    callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e.getMessage(), e));

                                    return;
                                }

                                Logger.d(TAG, "queryPush() succeeded.");

                                callback.onSuccess(pushConfiguration);
                            } else {
                                callback.onError(error);
                            }
                        }
                    }, settings);
                    // As in registerPush, a failing immediate return code from query is reported
                    // here, apart from the OnQuery path.
                    final GamebaseException error = getResultError(result);
                    if (error != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }
}
