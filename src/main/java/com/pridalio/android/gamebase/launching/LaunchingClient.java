/*
 * Sends the two launching requests, full launching info and launching status, through the shared
 * GamebaseWebSocket and turns each completion into data or a GamebaseException for the caller.
 * User id and last checked notice time come from an optional adapter; without one, null and 0 are
 * sent. A successful full launching response also pushes language codes from the raw JSON into
 * DisplayLanguage. Server-side failures and transport errors are both passed to the caller's
 * callback as the error argument.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchingClient {
    private static final String TAG = LaunchingClient.class.getSimpleName();
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();

    /**
     * Key path used below: launching.app.language.deviceLanguage gives the device language, and
     * request.language gives the console language.
     */
    static final String JSON_DEVICE_LANGUAGE_KEY = "deviceLanguage";
    static final String JSON_DISPLAY_LANGUAGE_KEY = "displayLanguage";
    static final String JSON_LANGUAGE_KEY = "language";
    static final String JSON_APP_KEY = "app";
    static final String JSON_LAUNCHING_KEY = "launching";
    static final String JSON_REQUEST_KEY = "request";

    /**
     * May stay null; requests then go out with a null user id and a notice time of 0.
     */
    private LaunchingClientAdapter mAdapter;

    public void setAdapter(LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    public void requestGetLaunching(GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                // Stays null unless the response succeeds, so the callback gets either (info,
                // null) or (null, error).
                LaunchingInfo launchingInfo = null;

                // A transport error is passed through unchanged and the response is not read.
                if (error == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunching successful.");
                        // The value object is built before the language fields are read. A failure
                        // while reading language is only printed, so the info is still delivered
                        // with no error.
                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);

                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponseData());
                            try {
                                // Example:
                                // {"launching":{"app":{"language":{"deviceLanguage":"ko"}}}} sets
                                // the device language code to "ko". A missing key in this chain
                                // throws JSONException, which is caught just below.
                                JSONObject languageObject = jsonObject.getJSONObject(LaunchingClient.JSON_LAUNCHING_KEY)
                                                                 .getJSONObject(LaunchingClient.JSON_APP_KEY)
                                                                 .getJSONObject(LaunchingClient.JSON_LANGUAGE_KEY);
                                if (languageObject != null) {
                                    String deviceLanguageCode = languageObject.getString(LaunchingClient.JSON_DEVICE_LANGUAGE_KEY);
                                    Logger.d(TAG, "response Device Language Key: " + deviceLanguageCode);
                                    DisplayLanguage.getInstance().setDeviceLanguageCode(deviceLanguageCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The console language code is also used as the display language code.
                            // These calls run even if the device language step threw.
                            String consoleLanguageCode = jsonObject.getJSONObject(LaunchingClient.JSON_REQUEST_KEY).getString(LaunchingClient.JSON_LANGUAGE_KEY);
                            DisplayLanguage.getInstance().setConsoleLanguageCode(consoleLanguageCode);
                            DisplayLanguage.getInstance().setDisplayLanguageCode(consoleLanguageCode);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");
                        // Replaces the null error, so the callback receives null data and the
                        // server's code and message.
                        error = newErrorByResponse(DOMAIN, "getLaunching", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // The adapter is queried on every call, so current user id and notice time values are sent
        // each time.
        WebSocketRequest request = new GetLaunchingRequest(
                (mAdapter != null) ? mAdapter.getUserId() : null,
                (mAdapter != null) ? mAdapter.getLastCheckedNoticeTimeMillis() : 0L);
        GamebaseWebSocket.getInstance().request(request, requestCallback);
    }

    public void requestGetLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                LaunchingStatus launchingStatus = null;
                if (error == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");
                        LaunchingInfo launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        // Status is taken from a full LaunchingInfo parse of the status response.
                        launchingStatus = launchingInfo.getStatus();

                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");
                        error = newErrorByResponse(DOMAIN, "getLaunchingStatus", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        WebSocketRequest request = new GetLaunchingStatusRequest(
                (mAdapter != null) ? mAdapter.getUserId() : null,
                (mAdapter != null) ? mAdapter.getLastCheckedNoticeTimeMillis() : 0L);
        GamebaseWebSocket.getInstance().request(request, requestCallback);
    }

    /**
     * Wraps the server result code and message, and adds the response's transactionId to the
     * extras so the failure can be matched to its server transaction.
     */
    private GamebaseException newErrorByResponse(String domain, String webSocketApi, WebSocketResponse response) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", response.getTransactionId());
        return GamebaseError.newErrorByServerError(domain, webSocketApi, response.getResultCode(), response.getResultMessage(), extras);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
