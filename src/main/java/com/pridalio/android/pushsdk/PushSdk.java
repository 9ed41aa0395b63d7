package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.annotations.OptionalKey;
import com.pridalio.android.pushsdk.annotations.RequiredKey;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.NotificationHelper;
import com.pridalio.android.pushsdk.internal.ParamValidator;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.richmessage.ReplyListenerStore;

import java.util.Map;

/**
 * Static entry points. Every request runs on the single shared PushService, so only one register
 * or query can be in flight at a time. A second call meanwhile gets ERROR_ALREADY_IN_PROGRESS.
 */
public class PushSdk {

    /**
     * no error
     */
    public static final int ERROR_NONE = 0;
    /**
     * general sdk/system problems, like missing system components
     */
    public static final int ERROR_SYSTEM_FAIL = 1;
    /**
     * network is not present, or failed. you can try again.
     */
    public static final int ERROR_NETWORK_FAIL = 2;
    /**
     * server-side failure. probably you cannot recover.
     */
    public static final int ERROR_SERVER_FAIL = 3;
    /**
     * user tried too much request in short time.
     */
    public static final int ERROR_ALREADY_IN_PROGRESS = 4;
    /**
     * null parameters, wrong access key and so on.
     */
    public static final int ERROR_INVALID_PARAMETERS = 5;
    /**
     * permissions are not correctly set
     */
    public static final int ERROR_PERMISSION_REQUIRED = 6;
    /**
     * an error occurred while parsing response from server
     */
    public static final int ERROR_PARSE_JSON_FAIL = 7;

    /**
     * required parameter. the parameter type is Activity.
     */
    @RequiredKey(parameterType = Activity.class)
    public static final String KEY_ACTIVITY = "activity";

    /**
     * required parameter. the parameter type is Long.
     */
    @RequiredKey(pushType = "TENCENT", parameterType = String.class)
    public static final String KEY_ACCESS_ID = "accessId";

    /**
     * required parameter. the parameter type is String.
     */

    @RequiredKey(pushType = "TENCENT", parameterType = String.class)
    public static final String KEY_ACCESS_KEY = "accessKey";

    /**
     * required parameter. the parameter type is String.
     */
    @RequiredKey(pushType = "GCM", parameterType = String.class)
    public static final String KEY_SENDER_ID = "senderId";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "https://api-push.example", parameterType = String.class)
    public static final String KEY_SERVER_URL = "serverUrl";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "http://collector-push.example", parameterType = String.class)
    public static final String KEY_ANALYTICS_SERVER_URL = "analyticsServerUrl";

    /**
     * optional parameter. the parameter type is double.
     */
    @OptionalKey(defaultValue = "30.0", parameterType = double.class)
    public static final String KEY_TIMEOUT = "timeout";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "US", parameterType = String.class)
    public static final String KEY_COUNTRY = "country";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "en", parameterType = String.class)
    public static final String KEY_LANGUAGE = "language";

    /**
     * optional parameter. the parameter type is boolean.
     */
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";

    /**
     * optional parameter. the parameter type is boolean.
     */
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_AD = "isAdAgreement";

    /**
     * optional parameter. the parameter type is boolean.
     */
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "default", parameterType = String.class)
    public static final String KEY_CHANNEL = "channel";

    /**
     * optional parameter. the parameter type is String.
     */
    @OptionalKey(defaultValue = "GCM", parameterType = String.class)
    public static final String KEY_PUSH_TYPE = "pushType";

    /**
     * value of parameterMap
     */
    public static final String PUSH_TYPE_GCM = "GCM";
    /**
     * These strings are matched case-sensitively in PushParams.fromMap and equal the provider
     * names that PushType uses.
     */
    public static final String PUSH_TYPE_TENCENT = "TENCENT";
    public static final String PUSH_TYPE_ADM = "ADM";

    /**
     * @param result    0 means successful
     * @param tokenInfo wake token and unique token id for registered APP
     */
    @Deprecated
    public interface OnQuery {
        /**
         * result is an ERROR_* code. tokenInfo is null when the provider token request failed.
         */
        void fire(int result, Map<String, Object> tokenInfo);
    }

    /**
     * @param result 0 means sucess
     */
    @Deprecated
    public interface OnRegister {
        void fire(int result);
    }

    /**
     * Returns SDK Version
     */
    public static String getSdkVersion() {
        return "1.7.0";
    }

    /**
     * Query wake token and unique token id for registered APP.
     *
     * @param appKey   Public API key
     * @param userId   User identification
     * @param callback callback after query is done
     * @param params   {@code String} typed parameters
     *                 <ul>
     *                 <li>key ({@code PushSdk.KEY_ACTIVITY}):
     *                 the parameter type is {@code Activity}.
     *                 <li>key ({@code PushSdk.KEY_ACCESS_ID})):
     *                 required for TENCENT. the parameter type is {@code Long}.
     *                 <li>key ({@code PushSdk.KEY_ACCESS_KEY}):
     *                 required for TENCENT. the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_SENDER_ID}):
     *                 required for GCM. the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_SERVER_URL}):
     *                 optional, default is Real.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_TIMEOUT}):
     *                 optional, default is 30.0. the parameter type is {@code double}.
     *                 <li>key ({@code PushSdk.KEY_COUNTRY}):
     *                 optional, ISO_3166 standard. default is current region in device.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_LANGUAGE}):
     *                 optional, ISO_639-1 standard. default is current language in device.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_NOTIFICATION}):
     *                 optional, notification agreement. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_AD}):
     *                 optional, personal information agree for ad. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_NIGHT_AD}):
     *                 optional, personal information agree for ad. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_CHANNEL}):
     *                 optional, channel. default is "default".
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_PUSH_TYPE}):
     *                 optional, default is "GCM"
     *                 the parameter type is {@code String}.
     *                 </ul>
     * @return {@code ERROR_NONE} or failure code if you make incorrect request.
     */
    @Deprecated
    public static int query(String appKey, String userId, OnQuery callback, Map<String, Object> params) {
        // A validation failure returns ERROR_INVALID_PARAMETERS without calling the callback. Any
        // nonzero return means the callback from this call is not the one reporting, so callers
        // must check the return value.
        int err;
        if (!ParamValidator.validateParams(appKey, userId, params)) {
            err = ERROR_INVALID_PARAMETERS;
        } else {
            // The activity value must be a Context, otherwise ClassCastException is thrown. Only
            // its application context is kept in PushParams.
            Context activity = (Context) params.get(KEY_ACTIVITY);
            err = PushService.Holder.instance.query(PushParams.fromMap(activity, appKey, userId, params), callback);
        }
        return err;
    }

    /**
     * Query wake token and unique token id for registered APP.
     *
     * @param pushParams pushParams
     * @param callback   callback after query is done
     */
    public static void query(final PushParams pushParams, final PushQueryCallback callback) {
        // Adapts the deprecated callback. params is null after a provider failure, and
        // TokenInfo.from receives it unchanged.
        OnQuery adaptor = new OnQuery() {
            @Override
            public final void fire(int code, Map<String, Object> params) {
                PushQueryResult result = new PushQueryResult(code, TokenInfo.from(params));
                callback.onQuery(result);
            }
        };
        int errorCode = PushService.Holder.instance.query(pushParams, adaptor);
        // A nonzero code means the service did not start the request. It is reported through the
        // same callback, so callers always hear back through onQuery, here with null tokenInfo.
        if (errorCode != ERROR_NONE) {
            PushQueryResult result = new PushQueryResult(errorCode, null);
            callback.onQuery(result);
        }
    }


    /**
     * Register your APP to push server. One successful call of this method will wake and register
     * your APP to server which can be respond for {@code SELECT} queries later.
     *
     * @param appKey   Public API key
     * @param userId   User identification
     * @param callback callback after query is done
     * @param params   {@code String} typed parameters
     *                 <ul>
     *                 <li>key ({@code PushSdk.KEY_ACTIVITY}):
     *                 the parameter type is {@code Activity}.
     *                 <li>key ({@code PushSdk.KEY_ACCESS_ID})):
     *                 required for TENCENT. the parameter type is {@code Long}.
     *                 <li>key ({@code PushSdk.KEY_ACCESS_KEY}):
     *                 required for TENCENT. the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_SENDER_ID}):
     *                 required for GCM. the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_SERVER_URL}):
     *                 optional, default is Real.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_TIMEOUT}):
     *                 optional, default is 30.0. the parameter type is {@code double}.
     *                 <li>key ({@code PushSdk.KEY_COUNTRY}):
     *                 optional, ISO_3166 standard. default is current region in device.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_LANGUAGE}):
     *                 optional, ISO_639-1 standard. default is current language in device.
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_NOTIFICATION}):
     *                 optional, notification agreement. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_AD}):
     *                 optional, personal information agree for ad. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_AGREE_NIGHT_AD}):
     *                 optional, personal information agree for ad. default is "false".
     *                 the parameter type is {@code boolean}.
     *                 <li>key ({@code PushSdk.KEY_CHANNEL}):
     *                 optional, channel. default is "default".
     *                 the parameter type is {@code String}.
     *                 <li>key ({@code PushSdk.KEY_PUSH_TYPE}):
     *                 optional, default is "GCM"
     *                 the parameter type is {@code String}.
     *                 </ul>
     * @return {@code ERROR_NONE} or failure code if you make incorrect request.
     */
    @Deprecated
    public static int register(String appKey, String userId, OnRegister callback, Map<String, Object> params) {
        int err;
        // As in query, a nonzero return comes without a callback from this call.
        if (!ParamValidator.validateParams(appKey, userId, params)) {
            err = ERROR_INVALID_PARAMETERS;
        } else {
            Context activity = (Context) params.get(KEY_ACTIVITY);
            err = PushService.Holder.instance.register(PushParams.fromMap(activity, appKey, userId, params), callback);
        }
        return err;
    }

    /**
     * Register your APP to push server. One successful call of this method will wake and register
     * your APP to server which can be respond for {@code SELECT} queries later.
     *
     * @param callback callback after query is done
     * @param params   pushParams
     */
    public static void register(final PushParams params, final PushRegisterCallback callback) {
        // Captured because the inner callback runs later and needs a context for the shared
        // preferences singleton.
        final Context appContext = params.getContext();
        int errorCode = PushService.Holder.instance.register(params, new OnRegister() {
            @Override
            public final void fire(int code) {
                PushPreferences preferences = PushPreferences.Holder.INSTANCE;
                // The preferences singleton uses whichever context was set last, so it must be set
                // before loadToken.
                preferences.context = appContext;
                // The token is read from storage whatever the code is, so a failed attempt can
                // still report a token stored earlier.
                String token = preferences.loadToken(params);
                callback.onRegister(new PushRegisterResult(code, token));
            }
        });
        // The request never started, so report through onRegister with a null token.
        if (errorCode != ERROR_NONE) {
            PushRegisterResult result = new PushRegisterResult(errorCode, null);
            callback.onRegister(result);
        }
    }

    /**
     * Set debug mode.
     *
     * @param isEnabled flag to enable debug mode.
     */
    public static void setDebug(boolean isEnabled) {
        Logger2.setDebugEnabled(isEnabled);
    }

    /**
     * You can handle user event for ReplyAction.
     *
     * @param context Context
     * @param replyActionListenerClass listener to handle ReplyAction
     */
    public static void setReplyActionListenerClass(Context context, Class<? extends ReplyActionListener> replyActionListenerClass) {
        // Kept in a process-wide singleton, so the last call wins, and saved for a later process.
        ReplyListenerStore.InstanceHolder.INSTANCE.replyListenerClass = replyActionListenerClass;
        ReplyListenerStore.saveReplyListener(context, replyActionListenerClass);
    }

    /**
     * a helper class to handle push messages from FCM
     */
    public static class FcmListener extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage message) {
            if (message == null) {
                return;
            }
            String title = null;
            String message_body = null;
            // A notification payload takes precedence. Only data-only messages read the "title"
            // and "body" data keys. Either value may be null.
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                title = notification.getTitle();
                message_body = notification.getBody();
            } else {
                Map<String, String> data = message.getData();
                title = data.get("title");
                message_body = data.get("body");
            }

            // Only title and body are forwarded. All other data entries are dropped.
            Bundle extras = new Bundle();
            extras.putString("title", title);
            extras.putString("body", message_body);

            // Both helpers receive the same bundle. The received event is recorded before the
            // notification is shown.
            PushAnalytics.onReceived(FcmListener.this, extras);
            NotificationHelper.showOpenedNotification(FcmListener.this, extras);
        }
    }

    /**
     * a helper class to handle push messages from GCM
     */
    public static class GcmListener extends GcmListenerService {
        @Override
        public void onMessageReceived(String s, Bundle bundle) {
            // The GCM bundle is passed on unchanged, with all of its data keys.
            PushAnalytics.onReceived(GcmListener.this, bundle);
            NotificationHelper.showOpenedNotification(GcmListener.this, bundle);
        }
    }

    /**
     * a helper class to handle push messages from XG.
     */
    public static class XgListener extends XGPushBaseReceiver {
        /**
         * Only text messages produce a notification. The registration, tag, click and shown
         * callbacks do nothing.
         */
        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        }

        @Override
        public void onUnregisterResult(Context context, int i) {
        }

        @Override
        public void onSetTagResult(Context context, int i, String s) {
        }

        @Override
        public void onDeleteTagResult(Context context, int i, String s) {
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            NotificationHelper.showXgNotification(context, message);
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        }
    }
}
