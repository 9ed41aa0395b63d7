/*
 * Sends push delivery analytics events. When a notification arrives, onReceived posts a RECEIVED
 * event. When the user opens it, onOpened posts an OPENED event from the receipt fields that
 * createIntent or putReceiptExtras copied into the launching Intent. Both calls first check,
 * through isInitialized, that initialize has stored a collector URL and an app key in a private
 * SharedPreferences file. sendEvent builds a JSON body and posts it asynchronously to the
 * delivery-receipt path, retrying once after a transport failure. After a second failure it saves
 * a resend task or files an audit report. The static appContext and timeoutSeconds are shared by
 * every call.
 */
package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.analytics.ResendStorage;
import com.pridalio.android.pushsdk.analytics.ResendTask;
import com.pridalio.android.pushsdk.http.HttpResponse2;
import com.pridalio.android.pushsdk.http.PushRequest;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.audit.AuditReporter;
import com.pridalio.android.pushsdk.internal.audit.EventSendLog;
import com.pridalio.android.pushsdk.util.DateUtils;
import com.pridalio.android.pushsdk.util.UriUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 에서 사용하기 위한 Analytics Util
 */
final class PushAnalytics2 {
    // Intent extras를 추가하기 위한 key 값
    static final String NOTIFICATION_RECEIVED_DATA = "notificationReceivedData";
    /**
     * Key for the receipt flag string, which is parsed with Boolean.parseBoolean: only "true", in
     * any letter case, lets an event be sent; "false", "1" or "yes" turn it off.
     */
    static final String MESSAGE_DELIVERY_RECEIPT = "messageDeliveryReceipt";
    /**
     * Key for the receipt payload string. sendEvent parses it as a JSON object, and reportOpened
     * compares it with the last payload it sent so it can skip repeats.
     */
    static final String MESSAGE_DELIVERY_RECEIPT_DATA = "messageDeliveryReceiptData";

    // local preference에 저장 및 비교를 위한 key 값
    private static final String ANALYTICS_PREFS_NAME = "toast.pushsdk.analytics";
    private static final String URL_KEY = "toast.pushsdk.analytics.url";
    private static final String APP_KEY_KEY = "toast.pushsdk.analytics.appkey";
    /**
     * Holds the receipt data of the last OPENED event sent, so reopening the same notification
     * does not send the event twice.
     */
    private static final String RECENT_PROCESS_DATA_KEY = "toast.pushsdk.recent.process.data";

    /**
     * Formatted with the app key and appended to the collector URL, e.g. app key ak gives
     * /push/v2.0/appkeys/ak/message-delivery-receipts.
     */
    private static final String DELIVERY_RECEIPT_PATH = "/push/v2.0/appkeys/%s/message-delivery-receipts";

    private static final String EVENT_RECEIVED = "RECEIVED";
    private static final String EVENT_OPENED = "OPENED";

    /**
     * Set by initialize, onReceived and reportOpened. The second-failure handler in sendEvent
     * needs it to save a resend task and skips saving while it is null.
     */
    private static Context appContext;

    /**
     * Converting seconds to seconds leaves the value at 20.
     */
    private static final double DEFAULT_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(20);
    /**
     * Replaced by setTimeout and read each time sendEvent builds a request, so a change affects
     * only sends that start afterwards.
     */
    private static double timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;

    /**
     * 주어진 정보로 Analytics Receipt 를 포함하는 Intent 를 생성한다.
     *
     * @param context 생성할 환경의 Context
     * @param activity 생성된 Intent 가 시작할 Activity 의 class
     * @param extras Receipt 정보를 포함하고 있는 Bundle
     * @return 생성된 Intent
     */
    static Intent createIntent(Context context, Class<? extends Activity> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);

        // putReceiptExtras copies this Intent, so the returned object is a different Intent with
        // the receipt extras added.
        return putReceiptExtras(intent, extras);
    }

    /**
     * 주어진 intent 에 Analytics Receipt 를 위한 Bundle 을 정보를 저장한다.
     *
     * @param intent Receipt 정보를 포함할 Intent
     * @param extras Receipt 정보를 포함하는 Bundle
     * @return Receipt 정보가 포함된 Intent 객체
     */
    static Intent putReceiptExtras(Intent intent, Bundle extras) {
        // Works on a copy so the caller's Intent is not modified. If either receipt string is
        // missing, the copy is returned with no receipt extras, and reportOpened will later ignore
        // it.
        Intent result = new Intent(intent);
        String messageDeliveryReceipt = extras.getString(MESSAGE_DELIVERY_RECEIPT);
        String messageDeliveryReceiptData = extras.getString(MESSAGE_DELIVERY_RECEIPT_DATA);

        if (messageDeliveryReceipt != null && messageDeliveryReceiptData != null) {
            result.putExtra(MESSAGE_DELIVERY_RECEIPT, messageDeliveryReceipt);
            result.putExtra(MESSAGE_DELIVERY_RECEIPT_DATA, messageDeliveryReceiptData);
            // The whole Bundle is stored as well because reportOpened sends nothing unless all
            // three extras are present.
            result.putExtra(NOTIFICATION_RECEIVED_DATA, extras);
        }

        return result;
    }

    /**
     * Returns null when the key was never written; isInitialized treats that as not initialized.
     */
    private static String getPreference(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getString(key, null);
    }

    /**
     * Notification에 대해 OPENED 이벤트를 전송한다.
     * {@link PushAnalytics2#putReceiptExtras(Intent, Bundle)} 를 사용해서
     * Intent Extras에 저장한 Notification Receipt값을 사용한다.
     *
     * @param context Context
     * @param intent Intent
     */
    static void onOpened(Context context, Intent intent) {
        // Both the app key and the URL must already be stored, otherwise an error is logged and
        // nothing is sent.
        if (!isInitialized(context)) {
            Logger2.logError("Failed to call onOpened, You MUST call PushAnalytics.initialize method");
            return;
        }

        String appKey = getAppKey(context);
        String collectorUrl = getUrl(context);

        reportOpened(context, intent, collectorUrl, appKey);
    }

    private static void reportOpened(Context context, Intent intent, String collectorUrl, String appKey) {
        // All three extras must exist, so an Intent that did not pass through putReceiptExtras
        // with both receipt strings present is ignored without any log.
        if (intent != null
                && intent.hasExtra(MESSAGE_DELIVERY_RECEIPT)
                && intent.hasExtra(MESSAGE_DELIVERY_RECEIPT_DATA)
                && intent.hasExtra(NOTIFICATION_RECEIVED_DATA)) {
            appContext = context;

            String messageDeliveryReceipt = intent.getStringExtra(MESSAGE_DELIVERY_RECEIPT);
            String messageDeliveryReceiptData = intent.getStringExtra(MESSAGE_DELIVERY_RECEIPT_DATA);
            Bundle notificationReceivedData = intent.getBundleExtra(NOTIFICATION_RECEIVED_DATA);

            if (messageDeliveryReceipt != null && messageDeliveryReceiptData != null) {
                // Same rule as onReceived: only a flag of "true", in any letter case, sends the
                // event.
                if (Boolean.parseBoolean(messageDeliveryReceipt)) {
                    SharedPreferences pref = context.getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
                    String prevData = pref.getString(RECENT_PROCESS_DATA_KEY, "");
                    // Identical data means this notification was already reported as opened, for
                    // example when the same Intent is handled again, so the event is skipped.
                    if (!messageDeliveryReceiptData.equals(prevData)) {
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString(RECENT_PROCESS_DATA_KEY, messageDeliveryReceiptData);
                        // The marker is saved before the send starts, so an OPENED event whose
                        // send fails is not sent again by reopening the notification; retry and
                        // resend storage are the only way it is repeated.
                        editor.apply();

                        sendEvent(context, EVENT_OPENED, collectorUrl, appKey, messageDeliveryReceiptData);
                    }
                }
            }
        }
    }

    /**
     * Notification이 단말에 수신되었을 때 RECEIVED 이벤트를 전송한다.
     *
     * @param context Context
     * @param data Notification data
     */
    static void onReceived(Context context, Bundle data) {
        if (!isInitialized(context)) {
            Logger2.logError("Failed to call onReceived, You MUST call PushAnalytics.initialize method");
            return;
        }

        // Stored so that the retry path in sendEvent can save a resend task later.
        appContext = context;
        String messageDeliveryReceipt = data.getString(MESSAGE_DELIVERY_RECEIPT);
        String messageDeliveryReceiptData = data.getString(MESSAGE_DELIVERY_RECEIPT_DATA);

        if (messageDeliveryReceipt != null && messageDeliveryReceiptData != null) {
            // Any flag other than "true", ignoring case, sends nothing.
            if (Boolean.parseBoolean(messageDeliveryReceipt)) {
                String body = messageDeliveryReceiptData;

                String appKey = getAppKey(context);
                String collectorUrl = getUrl(context);

                // The raw receipt string is passed on as the body; sendEvent wraps it under
                // messageDeliveryReceiptData.
                sendEvent(context, EVENT_RECEIVED, collectorUrl, appKey, body);
            }
        }
    }

    /**
     * The body string must parse as a JSON object. If it does not, the JSONException is logged and
     * the method returns with no request, no resend task and no audit report.
     */
    private static void sendEvent(final Context context, final String event, final String url, final String appKey, final String body) {
        Logger2.logDebug("Received " + event + " event, body=" + body);

        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("event", event);
            // The timestamp is taken when sendEvent runs, not when the notification arrived. The
            // same requestBody object is reused by the retry and by any saved resend task, so they
            // all carry this first time.
            requestBody.put("eventDateTime", DateUtils.formatDate(new Date()));
            requestBody.put("messageDeliveryReceiptData", new JSONObject(body));
        } catch (JSONException exception) {
            Logger2.logError("analytics," + "onReceived" + ",exception=" + exception.getMessage() + ",stacktrace=" + Log.getStackTraceString(exception));
            return;
        }

        // Captured by both callbacks, so a later audit record carries the app key, event, raw body
        // and request body, plus the response or error added on failure.
        final EventSendLog.Builder builder = EventSendLog.builder(context, appKey, event, body, requestBody);
        // Example: with a stored URL of base/ and app key ak, the trailing slash is dropped,
        // giving base/push/v2.0/appkeys/ak/message-delivery-receipts. Only one trailing slash is
        // removed.
        final String path = String.format(DELIVERY_RECEIPT_PATH, appKey);
        // Drop a trailing slash so the path joins cleanly
        final String requestUrl = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + path;

        PushRequest request = new PushRequest(requestUrl, TimeUnit.SECONDS, timeoutSeconds);

        request.sendAsyncWithBody(requestBody, new ResponseListener() {
            @Override
            public void onResponse(HttpResponse2.ResponseHeader responseHeader, JSONObject body) {
                // A response that arrives but is not successful is not retried. It goes straight
                // to the audit reporter with both the request and the response bodies.
                if (!responseHeader.successful) {
                    String requestBodyLog = String.format("RequestBody,%s\n", requestBody.toString());
                    String responseBodyLog = String.format("ResponseBody,%s\n", body.toString());

                    builder.responseBody = body;
                    builder.error = new RuntimeException("Failed to send analytics" + "\n" +
                            requestBodyLog + responseBodyLog);
                    AuditReporter.report(builder.build());
                }
                Logger2.logDebug("Success to send to " + event + " event, body=" + requestBody.toString());
            }

            @Override
            public void onFailure(int code, Throwable error) {
                // Only a transport failure triggers the retry below.
                Logger2.logException("Failed to send " + event + " message at first time", error);
                // Retry once
                PushRequest request = new PushRequest(requestUrl, TimeUnit.SECONDS, timeoutSeconds);
                // The retry reuses the same URL and body. A non-successful response to it is
                // ignored, and only a second transport failure leads to saving or reporting.
                request.sendAsyncWithBody(requestBody, new ResponseListener() {
                    @Override
                    public void onResponse(HttpResponse2.ResponseHeader responseHeader, JSONObject body) {
                        // Do nothing if success.
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                        Logger2.logException("Failed to send " + event + " message at second time", error);
                        // save for resend if failed.
                        if (appContext != null) {
                            // The base URL and the path are stored separately, together with the
                            // serialized request body, so the resend keeps the original timestamp.
                            ResendTask task = new ResendTask(url, path, appKey, event, requestBody.toString());
                            // When saving succeeds the method returns without an audit report.
                            // When appContext is null or saving fails, control falls through to
                            // the audit report with the second error.
                            boolean result = ResendStorage.ResendStorageHolder.getInstance().saveTask(appContext, task);
                            if (result) {
                                Logger2.logDebug("Success to save " + event + " message, tasks=" + task.toString());
                                return;
                            }
                        }
                        builder.error = error;
                        AuditReporter.report(builder.build());
                    }
                });
            }
        });
    }

    static void setTimeout(TimeUnit timeUnit, long time) {
        // toSeconds truncates, e.g. 1500 milliseconds becomes 1 and 999 milliseconds becomes 0.
        timeoutSeconds = timeUnit.toSeconds(time);
    }

    /**
     * Check whether Analytics is initialized or not.
     *
     * @param context Context
     */
    static boolean isInitialized(Context context) {
        // Both values are read from SharedPreferences, so an earlier successful initialize still
        // counts after the process restarts.
        return getAppKey(context) != null && getUrl(context) != null;
    }

    /**
     * Initialize analytics using <app key> and <url>
     * If initialized successfully, return <code>true</code> otherwise <code>false</code>
     *
     * @param context Context
     * @param url Analytics log collection server URL
     * @param appKey Push server authorized appKey
     * @return Whether initialize analytics successfully or not.
     */
    static boolean initialize(Context context, String url, String appKey) {
        // The checks run in order: context, then url, then appKey. Only the first problem found is
        // logged.
        if (context == null) {
            Logger2.logError("Fail to initialize because of context is null in PushAnalytics");
            return false;
        } else if (TextUtils.isEmpty(url)) {
            Logger2.logError("Fail to initialize because of url is null or empty in PushAnalytics");
            return false;
        } else if (TextUtils.isEmpty(appKey)) {
            Logger2.logError("Fail to initialize because of appKey is null or empty in PushAnalytics");
            return false;
        }

        // Stored so that a later second send failure can save a resend task even before any event
        // call has set it.
        appContext = context;

        SharedPreferences mPrefs = context.getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(URL_KEY, url);
        editor.putString(APP_KEY_KEY, appKey);
        // commit writes synchronously and its result becomes the return value, so a failed disk
        // write returns false even for valid arguments.
        return editor.commit();
    }

    private static String getAppKey(Context context) {
        return getPreference(context, APP_KEY_KEY);
    }

    private static String getUrl(Context context) {
        String url = getPreference(context, URL_KEY);
        // A non-empty stored URL goes through UriUtils.upgradeToHttps on every read, while a null
        // or empty value is returned as is, so isInitialized still sees a missing URL.
        return !TextUtils.isEmpty(url) ? UriUtils.upgradeToHttps(url) : url;
    }
}
