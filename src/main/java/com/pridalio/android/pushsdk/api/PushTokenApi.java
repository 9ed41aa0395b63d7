/*
 * Sends device push tokens to the push API server. queryToken fetches the server record for a
 * token and hands its fields to the callback as a map. registerToken posts the token with consent
 * flags, locale, time zone and device id, and saves the registration to preferences only after the
 * server accepts it. Both methods build their base URL from the service zone in the params through
 * ServerUrls and send asynchronously with a 30 second timeout. They report a PushSdk result code,
 * or the transport failure code, through a callback, and most failure paths also send an audit
 * record through AuditReporter.
 */
package com.pridalio.android.pushsdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.http.HttpResponse2;
import com.pridalio.android.pushsdk.http.PushRequest;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.internal.audit.AuditReporter;
import com.pridalio.android.pushsdk.internal.audit.PushQueryLog;
import com.pridalio.android.pushsdk.internal.audit.PushRegisterLog;
import com.pridalio.android.pushsdk.util.DeviceUtils;
import com.pridalio.android.pushsdk.util.JsonValueConverter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * <p>Push token을 서버로 전송하기 위한 클래스</p>
 *
 */
public final class PushTokenApi {
    /**
     * Formatted with the app key; registerToken posts its body to this collection path.
     */
    private static final String TOKENS_PATH = "/push/v2.0/appkeys/%s/tokens";
    /**
     * Formatted with the app key, the URL-encoded token and the provider name to address one
     * token.
     */
    private static final String TOKEN_PATH = "/push/v2.0/appkeys/%s/tokens/%s?pushType=%s";
    private static final double TIMEOUT_SECONDS = 30;

    /**
     * Receives a PushSdk result code, or the code passed to onFailure on a transport failure.
     */
    public interface RegisterCallback {
        void onResult(int resultCode);
    }

    /**
     * The map is null on every failure path and holds the server's token fields on success.
     */
    public interface QueryCallback {
        void onResult(int resultCode, Map<String, Object> param);
    }

    /**
     * Holder-class idiom: INSTANCE is created when InstanceHolder is first initialized, which the
     * JVM does once per class loader.
     */
    public static final class InstanceHolder {
        public static final PushTokenApi INSTANCE = new PushTokenApi();

        private InstanceHolder() {
        }
    }

    private static PushTokenApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PushTokenApi() {
    }

    /**
     * Result codes: 0 means success with the token fields, 1 means no token, 3 means an empty or
     * unsuccessful response or one without a token object. On a transport failure the code from
     * onFailure is passed through.
     */
    public void queryToken(final PushParams params, final String token, final QueryCallback callback) {
        // A null token ends the call at once with a system failure, before any request or audit
        // record is made.
        if (token == null) {
            Logger2.logError("query,get=fail to get a token in a device");
            callback.onResult(PushSdk.ERROR_SYSTEM_FAIL, null);
            return;
        }

        String appKey = params.getAppKey();
        final PushType pushType = params.getPushType();
        ZoneUrls serverUrls = ServerUrls.getZoneUrls(params.getServiceZone());
        // The token is URL-encoded because it becomes a path segment, e.g. a token containing ':'
        // is sent with '%3A' in its place.
        final String url = serverUrls.apiUrl + String.format(TOKEN_PATH, appKey, encodeToken(token), pushType.getProvider());

        Logger2.logDebug("query,url=" + url);

        // Built before sending so that each failure callback can add the error and response to it.
        final PushQueryLog queryLog = new PushQueryLog(params, token, url);

        PushRequest request = new PushRequest(url, TimeUnit.SECONDS, TIMEOUT_SECONDS);
        request.sendAsync(new ResponseListener() {
            @Override
            public void onFailure(int code, Throwable error) {
                // return token error.
                Logger2.logError("query,exception,message=" + error.getMessage() + ",stacktrace=" + Log.getStackTraceString(error));
                callback.onResult(code, null);

                queryLog.setErrorMessage("fail to query to push server : " + error.getMessage());
                AuditReporter.report(queryLog);
            }

            @Override
            public void onResponse(HttpResponse2.ResponseHeader responseHeader, JSONObject body) {
                // A null body is treated as a server failure even when the status was successful,
                // because it is checked before the status.
                if (body == null) {
                    callback.onResult(PushSdk.ERROR_SERVER_FAIL, null);

                    queryLog.setErrorMessage("response is null");
                    AuditReporter.report(queryLog);
                    return;
                } else if (!responseHeader.successful) {
                    Logger2.logError("query,fail=" + responseHeader.toString());
                    callback.onResult(PushSdk.ERROR_SERVER_FAIL, null);

                    queryLog.setResponseBody(body);
                    queryLog.setErrorMessage("fail to query to push server");
                    AuditReporter.report(queryLog);
                    return;
                }

                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonMap = body.optJSONObject("token");
                // A successful response without a token object gives a server failure, and no
                // audit record is made.
                if (jsonMap == null) {
                    callback.onResult(PushSdk.ERROR_SERVER_FAIL, null);
                    return;
                }
                Iterator<String> keys = jsonMap.keys();

                // Each key of the token object is copied into the result map, with its value
                // converted by JsonValueConverter.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonMap.opt(key);

                    if (value != null) map.put(key, JsonValueConverter.toJsonCompatible(value));
                }

                callback.onResult(PushSdk.ERROR_NONE, map);
            }
        });
    }

    /**
     * The previously saved token is loaded and sent as oldToken. Preferences are written only
     * after a successful response, so after a failed registration the old token stays stored and
     * is sent again on the next attempt.
     */
    public void registerToken(final PushParams params, final String token, final RegisterCallback callback) {
        final Context context = params.getContext();
        String appKey = params.getAppKey();

        ZoneUrls serverUrls = ServerUrls.getZoneUrls(params.getServiceZone());
        String url = serverUrls.apiUrl + String.format(TOKENS_PATH, appKey);
        PushPreferences preferences = PushPreferences.Holder.INSTANCE;
        // PushPreferences is a shared instance; its context must be set before loadToken reads
        // through it.
        preferences.context = context;
        String oldToken = preferences.loadToken(params);
        JSONObject body = buildTokenBody(params, token, oldToken);
        Logger2.logDebug("register,body=" + body.toString());
        final PushRegisterLog registerLog = new PushRegisterLog(params, token);
        registerLog.setOldToken(oldToken);
        registerLog.setRequestBody(body);

        PushRequest request = new PushRequest(url, TimeUnit.SECONDS, TIMEOUT_SECONDS);
        request.sendAsyncWithBody(body, new ResponseListener() {
            @Override
            public void onFailure(int code, Throwable error) {
                Logger2.logError("register,exception,message=" + error.getMessage() + ",stacktrace=" + Log.getStackTraceString(error));
                callback.onResult(code);

                registerLog.setErrorMessage("fail to register to push server : " + error.getMessage());
                AuditReporter.report(registerLog);
            }

            @Override
            public void onResponse(HttpResponse2.ResponseHeader responseHeader, JSONObject body) {
                // A non-successful response calls back with a server failure, is audited and saves
                // nothing.
                if (!responseHeader.successful) {
                    Logger2.logError("register,fail=" + responseHeader.toString());
                    callback.onResult(PushSdk.ERROR_SERVER_FAIL);

                    registerLog.setResponseBody(body);
                    registerLog.setErrorMessage("fail to register to push server, although response is received");
                    AuditReporter.report(registerLog);
                    return;
                }

                // Save the registered params
                PushPreferences paramsPreferences = PushPreferences.Holder.INSTANCE;
                paramsPreferences.context = context;
                // Writes the app key and user id to the preferences file toast.pushsdk in private
                // mode, which is what mode 0 means.
                SharedPreferences.Editor editor = paramsPreferences.context.getSharedPreferences("toast.pushsdk", 0).edit();
                editor.putString("appKey", params.getAppKey());
                editor.putString("uid", params.getUserId());
                editor.apply();
                PushType pushType = params.getPushType();
                String provider = pushType.getProvider();
                // Per-user settings go to a preferences file selected by app key, user id and
                // provider.
                SharedPreferences.Editor userEditor = PushPreferences.getPreferences(paramsPreferences.context,
                        params.getAppKey(), params.getUserId(), provider).edit();
                // Only GCM and TENCENT have provider identities saved; other providers store just
                // the common fields. The casts expect String values for senderId and accessKey and
                // a Long for accessId; another type throws ClassCastException inside this
                // callback, before the success callback runs.
                switch (provider) {
                    case "GCM":
                        userEditor.putString("senderId", (String) pushType.getIdentity("senderId"));
                        break;
                    case "TENCENT":
                        userEditor.putLong("accessId", (Long) pushType.getIdentity("accessId"));
                        userEditor.putString("accessKey", (String) pushType.getIdentity("accessKey"));
                        break;
                    default:
                        break;
                }
                // Stores the API base URL, which ServerUrls.getZoneByUrl maps back to a zone.
                userEditor.putString("serverUrl", ServerUrls.getZoneUrls(params.getServiceZone()).apiUrl);
                userEditor.putBoolean("isNotificationAgreement", params.isNotificationAgreement());
                userEditor.putBoolean("isAdAgreement", params.isAdAgreement());
                userEditor.putBoolean("isNightAdAgreement", params.isNightAdAgreement());
                userEditor.putString("channel", params.getChannel());
                userEditor.putString("country", params.getCountry());
                userEditor.putString("language", params.getLanguage());
                userEditor.apply();

                // Save the registered token
                PushPreferences tokenPreferences = PushPreferences.Holder.INSTANCE;
                tokenPreferences.context = context;
                String tokenProvider = params.getPushType().getProvider();
                // The token goes into the same per-user file as the settings above, so a later
                // loadToken for these params can return it as the old token.
                SharedPreferences.Editor tokenEditor = PushPreferences.getPreferences(tokenPreferences.context,
                        params.getAppKey(), params.getUserId(), tokenProvider).edit();
                tokenEditor.putString("token", token);
                tokenEditor.apply();
                // Reached after both apply calls. apply updates the in-memory values at once and
                // writes them to disk in the background.
                callback.onResult(PushSdk.ERROR_NONE);
            }
        });
    }

    /**
     * If the encoding exception is thrown, the raw token is returned unencoded.
     */
    private static String encodeToken(String token) {
        try {
            token = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException exception) {
            Logger2.logError("encode,url,exception=" + exception.getMessage());
        }

        return token;
    }

    private static JSONObject buildTokenBody(PushParams params, String newToken, String oldToken) {
        Context context = params.getContext();
        JSONObject body = new JSONObject();

        try {
            body.put("token", newToken);
            // oldToken is sent only when a different non-empty token was saved before. Example:
            // saved A and new B sends oldToken A; saved B and new B leaves it out.
            if (!TextUtils.isEmpty(oldToken) && newToken != null && !oldToken.equals(newToken)) {
                body.put("oldToken", oldToken);
            }
            body.put("isNotificationAgreement", params.isNotificationAgreement());
            body.put("isAdAgreement", params.isAdAgreement());
            body.put("isNightAdAgreement", params.isNightAdAgreement());
            body.put("pushType", params.getPushType().getProvider());
            // The device's current default time zone id, read at every registration.
            body.put("timezoneId", TimeZone.getDefault().getID());
            body.put("uid", params.getUserId());
            body.put("country", params.getCountry());
            body.put("language", params.getLanguage());
            String deviceId = DeviceUtils.getDeviceId(context);
            // deviceId is added only when DeviceUtils returns a non-empty value.
            if (!TextUtils.isEmpty(deviceId)) body.put("deviceId", deviceId);
        } catch (JSONException exception) {
            // Do nothing.
        }

        // If a put throws, the fields added before it remain, and that partial body is returned
        // and sent.
        return body;
    }
}
