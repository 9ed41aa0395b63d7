/*
 * Sends a withdrawal request for a user over the Gamebase WebSocket and reports the outcome
 * through an OnWithdraw callback. The API version and app id given at construction are attached to
 * every request. The server's answer becomes either onSuccess or an onFail call that carries a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseServerError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public class AuthWithdraw implements Withdrawable {
    /** Log Tag of this class. */
    public static final String TAG = AuthWithdraw.class.getSimpleName();

    /** Error domain of the class */
    public static final String DOMAIN = AuthWithdraw.class.getSimpleName();

    /** WebSocket.*/
    private final GamebaseWebSocket mGamebaseWebSocket;

    /**
     * Both values are fixed for each instance and passed unchanged into every WithdrawRequest.
     */
    private final String serverApiVersion;
    private final String appId;

    /**
     * Creates AuthWithdraw object.
     *
     * @param gamebaseWebSocket GamebaseWebSocket object
     * @param serverApiVersion Gamebase API version
     * @param appId app id
     */
    public AuthWithdraw(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void withdraw(String userId, String accessToken, final OnWithdraw callback) {
        Logger.d(TAG, "requestWithdraw()");
        // Only userId is checked here; accessToken is passed through without any check.
        Validate.notNullOrEmpty(userId, "userId");

        WebSocketRequest request = new WithdrawRequest(userId, accessToken,
                serverApiVersion, appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket socket, WebSocketResponse response, GamebaseException exception) {
                // A transport-level failure goes to the caller as it is and ends the handling, so
                // the response is never inspected in that case.
                if (exception != null) {
                    callback.onFail(exception);
                    return;
                }

                Validate.notNull(response, "response");
                // MEMBER_ALREADY_WITHDRAWN is also treated as a successful withdrawal.
                if (!response.isSuccess() && response.getResultCode() != GamebaseServerError.MEMBER_ALREADY_WITHDRAWN) {
                    Logger.v(TAG, "Request withdraw failed (" + response.getResponseData() + ")");
                    // Any other result code that is not a success is turned into an error under
                    // this class's domain, with the API name withdraw.
                    GamebaseException error = AuthErrorManager.newErrorByResponse(DOMAIN, "withdraw", response);
                    callback.onFail(error);
                } else {
                    Logger.d(TAG,"Request withdraw successful");
                    // This branch runs both for a real success and for the already-withdrawn
                    // result code, so repeating a withdrawal still ends in onSuccess.
                    callback.onSuccess();
                }
            }
        });
    }
}
