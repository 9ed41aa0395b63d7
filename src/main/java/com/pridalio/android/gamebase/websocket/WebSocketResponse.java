/*
 * Parses one JSON text from a WebSocket reply into an immutable object with read-only accessors.
 * The constructor reads a required "header" object for success flag, result code and message, then
 * optional header entries (traceError, authPolicy, transactionId, serverPush) and optional
 * top-level entries (result, popup, transfer, failTransferAccount). A required field that is
 * absent makes construction throw JSONException, while each optional one that is absent or
 * unreadable becomes null or false. Two policy helpers read flags from authPolicy and fall back to
 * class defaults when the map or key is missing.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {

    /** Key for 'header' in Json object */
    public static final String HEADER_KEY =                         "header";

    /** Key for 'isSuccessful' in Json object */
    public static final String IS_SUCCESSFUL_KEY =                  "isSuccessful";

    /** Key for 'resultCode' in Json object */
    public static final String RESULT_CODE_KEY =                    "resultCode";

    /** Key for 'transactionId' in Json object */
    public static final String TRANSACTION_ID_KEY =                 "transactionId";

    /** Key for 'resultMessage' in Json object */
    public static final String RESULT_MESSAGE_KEY =                 "resultMessage";

    /** Key for 'traceError' in Json object */
    public static final String TRACE_ERROR_KEY =                    "traceError";

    /** Key for 'resultCode' in traceError object */
    public static final String TRACE_ERROR_RESULT_CODE_KEY =        "resultCode";

    /** Key for 'resultMessage' in traceError object */
    public static final String TRACE_ERROR_RESULT_MESSAGE_KEY =     "resultMessage";

    /** Key for 'productId' in traceError object */
    public static final String TRACE_ERROR_PRODUCT_ID_KEY =         "productId";

    /** Key for 'throwPoint' in traceError object */
    public static final String TRACE_ERROR_THROW_POINT_KEY =        "throwPoint";

    /** Key for 'result' in Json object */
    public static final String RESULT_KEY =                         "result";

    /** Key for 'popup' in Json object */
    public static final String POPUP_KEY =                          "popup";

    /** Key for 'transfer' in Json object */
    public static final String TRANSFER_KEY =                       "transfer";

    /** Key for 'failTransferAccount' in Json object */
    public static final String AUTH_FAIL_TRANSFER_ACCOUNT_KEY =     "failTransferAccount";

    /** Key for 'authPolicy' in Json object */
    public static final String AUTH_POLICY_KEY =                    "authPolicy";

    /** Key for 'resetAuthToken' in Json object */
    public static final String RESET_AUTH_TOKEN_KEY =               "resetAuthToken";

    /** Default value for `resetAuthToken` */
    public static final boolean DEFAULT_SHOULD_RESET_AUTH_TOKEN = true;

    /** Key for 'resetLastLoggedInProvider' in Json object */
    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider";

    /** Default value for `resetLastLoggedInProvider` */
    public static final boolean DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER = false;

    /** Key for 'version' in Json object */
    public static final String SERVERPUSH_VERSION_KEY = "version";

    /** Key for 'stamp' in Json object */
    public static final String SERVERPUSH_STAMP_KEY = "stamp";

    /** Key for 'disconnect' in Json object */
    public static final String SERVERPUSH_DISCONNECT_KEY = "disconnect";

    /** Key for 'stopHeartbeat' in Json object */
    public static final String SERVERPUSH_STOP_HEARTBEAT_KEY = "stopHeartbeat";

    /** Key for 'popup' in Json object */
    public static final String SERVERPUSH_POPUP_KEY = "popup";

    /** Key for 'logout' in Json object */
    public static final String SERVERPUSH_LOGOUT_KEY = "logout";

    /** Key for 'serverPush' in Json object */
    public static final String SERVERPUSH_KEY = "serverPush";

    /** Key for 'type' in Json object */
    public static final String SERVERPUSH_TYPE_KEY = "type";

    /**
     * Instance-level log tag used by the debug messages emitted while parsing optional fields.
     */
    private final String TAG = WebSocketResponse.class.getSimpleName();

    /**
     * Raw JSON text as received, kept unchanged for getResponseData and toString.
     */
    private final String mResponseData;

    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMessage;
    private final Map<String, Object> mTraceError;
    private final Map<String, Object> mAuthPolicy;

    private final String mTransactionId;

    /**
     * True only when every serverPush field parsed; the seven fields below keep defaults
     * otherwise.
     */
    private final boolean mIsServerPush;
    private final String mServerPushType;
    private final String mServerPushVersion;
    private final String mServerPushStamp;
    private final boolean mServerPushDisconnect;
    private final boolean mServerPushStopHeartbeat;
    private final boolean mServerPushPopup;
    private final boolean mServerPushLogout;

    /**
     * Fields read from the root object rather than from the header.
     */
    private final String mResult;
    private final Map<String, Object> mPopup;
    private final Map<String, Object> mTransfer;
    private final Map<String, Object> mFailTransferAccount;

    /**
     * Throws JSONException if the text is not a JSON object or the header, isSuccessful,
     * resultCode or resultMessage entries are missing, so no partial instance is ever returned for
     * those.
     */
    public WebSocketResponse(String responseData) throws JSONException {
        final JSONObject root = new JSONObject(responseData);
        final JSONObject header = root.getJSONObject(HEADER_KEY);

        // These three reads have no catch, so they are the required part of the header.
        mIsSuccess = header.getBoolean(IS_SUCCESSFUL_KEY);
        mResultCode = header.getInt(RESULT_CODE_KEY);
        mResultMessage = header.getString(RESULT_MESSAGE_KEY);

        // The catch covers any Exception, so both a missing key and a failure in JsonUtil.toMap
        // leave traceError null instead of aborting the parse.
        Map<String, Object> traceError = null;
        try {
            JSONObject traceErrorJson = header.getJSONObject(TRACE_ERROR_KEY);
            traceError = JsonUtil.toMap(traceErrorJson);
        } catch (Exception e) {
            traceError = null;
        } finally {
            // Assigning the final field in finally gives it exactly one assignment on every path,
            // which Java's definite-assignment rule needs because the try and catch bodies do not
            // touch it.
            mTraceError = traceError;
        }

        // Same optional pattern as traceError; a null result here makes both should-reset helpers
        // return their defaults.
        Map<String, Object> authPolicy = null;
        try {
            JSONObject authPolicyJson = header.getJSONObject(AUTH_POLICY_KEY);
            authPolicy = JsonUtil.toMap(authPolicyJson);
        } catch (Exception e) {
            authPolicy = null;
        } finally {
            mAuthPolicy = authPolicy;
        }

        mResponseData = responseData;

        // Unlike the map fields, only JSONException is caught here, and the missing case is logged
        // at debug level.
        String transactionId = null;
        try {
            transactionId = header.getString(TRANSACTION_ID_KEY);
        } catch (JSONException e) {
            Logger.d(TAG, "Websocket response does not have transactionId field. Set null to that.");
        } finally {
            mTransactionId = transactionId;
        }

        // Locals start at the same defaults the catch restores, so the final fields are set
        // identically whether or not serverPush exists.
        String serverPushType = null;
        String serverPushVersion = null;
        String serverPushStamp = null;
        boolean serverPushDisconnect = false;
        boolean serverPushStopHeartbeat = false;
        boolean serverPushPopup = false;
        boolean serverPushLogout = false;
        boolean isServerPush = false;
        // All seven entries must be present for a push to be recognised; if "logout" is missing,
        // for example, the already parsed type, version and stamp are discarded and reset to null.
        try {
            final JSONObject serverPush = header.getJSONObject(SERVERPUSH_KEY);
            serverPushType = serverPush.getString(SERVERPUSH_TYPE_KEY);
            serverPushVersion = serverPush.getString(SERVERPUSH_VERSION_KEY);
            serverPushStamp = serverPush.getString(SERVERPUSH_STAMP_KEY);
            serverPushDisconnect = serverPush.getBoolean(SERVERPUSH_DISCONNECT_KEY);
            serverPushStopHeartbeat = serverPush.getBoolean(SERVERPUSH_STOP_HEARTBEAT_KEY);
            serverPushPopup = serverPush.getBoolean(SERVERPUSH_POPUP_KEY);
            serverPushLogout = serverPush.getBoolean(SERVERPUSH_LOGOUT_KEY);
            // Set last so it becomes true only after every read above has succeeded.
            isServerPush = true;
        } catch (JSONException jsonException) {
            Logger.d(TAG, "Websocket response does not have serverPush fields. Set default values to them.");
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            serverPushDisconnect = false;
            serverPushStopHeartbeat = false;
            serverPushPopup = false;
            serverPushLogout = false;
            isServerPush = false;
        } finally {
            mServerPushType = serverPushType;
            mServerPushVersion = serverPushVersion;
            mServerPushStamp = serverPushStamp;
            mServerPushDisconnect = serverPushDisconnect;
            mServerPushStopHeartbeat = serverPushStopHeartbeat;
            mServerPushPopup = serverPushPopup;
            mServerPushLogout = serverPushLogout;
            mIsServerPush = isServerPush;
        }

        // Kept as a string; any failure, including a missing key, leaves it null.
        String result = null;
        try {
            result = root.getString(RESULT_KEY);
        } catch (Exception e) {
            result = null;
        } finally {
            mResult = result;
        }

        // The popup, transfer and failTransferAccount blocks all follow the same rule: any
        // exception, including one from JsonUtil.toMap, yields null rather than failing the whole
        // response.
        Map<String, Object> popup = null;
        try {
            JSONObject popupJson = root.getJSONObject(POPUP_KEY);
            popup = JsonUtil.toMap(popupJson);
        } catch (Exception e) {
            popup = null;
        } finally {
            mPopup = popup;
        }

        Map<String, Object> transfer = null;
        try {
            JSONObject transferJson = root.getJSONObject(TRANSFER_KEY);
            transfer = JsonUtil.toMap(transferJson);
        } catch (Exception e) {
            transfer = null;
        } finally {
            mTransfer = transfer;
        }

        Map<String, Object> failTransferAccount = null;
        try {
            JSONObject failTransferAccountJson = root.getJSONObject(AUTH_FAIL_TRANSFER_ACCOUNT_KEY);
            failTransferAccount = JsonUtil.toMap(failTransferAccountJson);
        } catch (Exception e) {
            failTransferAccount = null;
        } finally {
            mFailTransferAccount = failTransferAccount;
        }
    }

    /**
     * Returns the exact text passed to the constructor.
     */
    public String getResponseData() { return mResponseData; }

    public boolean isSuccess() { return mIsSuccess; }

    public int getResultCode() { return mResultCode; }

    public String getResultMessage() { return mResultMessage; }

    /**
     * Null when the header had no traceError object or it could not be converted.
     */
    public Map<String, Object> getTraceError() { return mTraceError; }

    /**
     * Null when the header carried no transactionId.
     */
    public String getTransactionId() { return mTransactionId; }

    /**
     * Callers should check this before relying on the serverPush getters, which otherwise return
     * null or false.
     */
    public boolean isServerPush() { return mIsServerPush; }

    public String getServerPushType() { return mServerPushType; }

    public String getServerPushVersion() { return mServerPushVersion; }

    public String getServerPushStamp() { return mServerPushStamp; }

    public boolean isServerPushDisconnect() { return mServerPushDisconnect; }

    public boolean isServerPushStopHeartbeat() { return mServerPushStopHeartbeat; }

    public boolean isServerPushPopup() { return mServerPushPopup; }

    public boolean isServerPushLogout() { return mServerPushLogout; }

    /**
     * Null when the root object has no readable "result" entry.
     */
    public String getResult() { return mResult; }

    public Map<String, Object> getPopup() { return mPopup; }

    public Map<String, Object> getTransfer() { return mTransfer; }

    public Map<String, Object> getFailTransferAccount() { return mFailTransferAccount; }

    /**
     * Null when the header had no authPolicy object; the two helpers below treat that case as "use
     * defaults".
     */
    public Map<String, Object> getAuthPolicy() { return mAuthPolicy; }

    /**
     * Uses the map value only when authPolicy exists and contains the key, and that value is cast
     * to Boolean. For example, authPolicy {"resetAuthToken": false} returns false, while a missing
     * authPolicy or key returns true.
     */
    public boolean shouldResetAuthToken() {
        //  Default value for 'resetAuthToken' is true
        return (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_AUTH_TOKEN_KEY))
                ? (Boolean) mAuthPolicy.get(RESET_AUTH_TOKEN_KEY)
                : DEFAULT_SHOULD_RESET_AUTH_TOKEN;
    }

    /**
     * Same lookup as shouldResetAuthToken but with a false default: an authPolicy of
     * {"resetLastLoggedInProvider": true} returns true, and any response without that key returns
     * false.
     */
    public boolean shouldResetLastLoggedInProvider() {
        //  Default value for 'resetLastLoggedInProvider' is false
        return (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY))
                ? (Boolean) mAuthPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY)
                : DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER;
    }

    /**
     * Returns the raw JSON text, so logging this object prints the server payload verbatim.
     */
    @Override
    public String toString() {
        return mResponseData;
    }
}
