/*
 * Sends a logout request for a user and access token over the shared Gamebase WebSocket and
 * reports the result through OnLogout. It validates the input, builds the request with the stored
 * API version and app id, and routes the result as the login and mapping classes do. Unlike them,
 * it parses no token from the response, so callbacks carry only an error or nothing.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public class AuthLogout implements Logoutable {
    public static final String TAG = AuthLogout.class.getSimpleName();
    /**
     * Error domain handed to AuthErrorManager for failures built from a logout response.
     */
    public static final String DOMAIN = AuthLogout.class.getSimpleName();

    private final GamebaseWebSocket mGamebaseWebSocket;
    private final String serverApiVersion;
    private final String appId;

    public AuthLogout(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Both userId and accessToken must be non-empty; the request is sent only after Validate
     * accepts them.
     */
    @Override
    public void logout(String userId, String accessToken, final OnLogout callback) {
        Logger.d(TAG, "requestLogout()");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");
        WebSocketRequest request = new LogoutRequest(userId, accessToken, serverApiVersion, appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                // A transport error is reported before the response is touched, so a null response
                // never reaches the check below on this path.
                if (requestError != null) {
                    callback.onFail(requestError);
                    return;
                }

                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");
                    // Builds the failure from the response, tagged with this class's domain and
                    // the "logout" API name.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "logout", response);
                    callback.onFail(responseError);
                    return;
                }

                Logger.d(TAG, "Request logout successful");
                callback.onSuccess();
            }
        });
    }

}
