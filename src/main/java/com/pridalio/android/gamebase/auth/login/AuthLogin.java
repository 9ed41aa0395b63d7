/*
 * Sends login requests over the shared Gamebase WebSocket and reports each outcome through a
 * callback instead of a return value. Each public method checks its arguments and builds a request
 * stamped with the server API version and app id given at construction. It then hands the request
 * to GamebaseWebSocket.request. The response callback first tries to parse an AuthToken from the
 * response data, then routes in a fixed order: transport error, server-side failure, success.
 * Token login also tells its caller whether to clear the stored token and the last-used provider,
 * while IdP login reports failures without those flags.
 */
package com.pridalio.android.gamebase.auth.login;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class AuthLogin implements Loginable {
    public static final String TAG = AuthLogin.class.getSimpleName();
    /**
     * Passed as the error domain to AuthErrorManager, so every error built here is tagged with
     * this class's simple name, the same text as TAG.
     */
    public static final String DOMAIN = AuthLogin.class.getSimpleName();

    /**
     * Reset flags used only when the request fails before any server verdict: clear the auth token
     * but keep the last logged-in provider.
     */
    public static final boolean DEFAULT_SHOULD_RESET_AUTH_TOKEN = true;
    public static final boolean DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER = false;

    /**
     * Results of requests sent through this come back in WebSocketRequestCallback.onCompleted, so
     * each method's outcome reaches the caller only through its callback.
     */
    private final GamebaseWebSocket mGamebaseWebSocket;
    /**
     * Copied into every request built here, together with appId.
     */
    private final String serverApiVersion;
    private final String appId;

    public AuthLogin(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Logs in with a Gamebase access token for the named provider; both strings must be non-empty,
     * and Validate rejects them before any request is sent.
     */
    @Override
    public void loginWithGamebaseAccessToken(String providerName, String accessToken, final OnLoginWithGamebaseAccessToken callback) {
        Logger.d(TAG, "requestTokenLogin()");
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");
        WebSocketRequest authRequest = new TokenLoginRequest(providerName, accessToken, serverApiVersion, appId);
        mGamebaseWebSocket.request(authRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                // Parsing comes before the error checks so even failure callbacks can carry
                // whatever token data came back. A null response or an unparsable body throws
                // inside the try, is logged, and leaves authToken null. For example, a transport
                // error with no response gives onFail(null, requestError, true, false).
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }
                // Transport-level failure has no server instruction about resetting, so the class
                // defaults are passed.
                if (requestError != null) {
                    callback.onFail(authToken, requestError, DEFAULT_SHOULD_RESET_AUTH_TOKEN, DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER);
                    return;
                }

                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");
                    // On a server rejection the response itself decides whether the caller should
                    // discard the token and the remembered provider.
                    boolean shouldResetAuthToken = response.shouldResetAuthToken();
                    boolean shouldResetLastLoggedInProvider = response.shouldResetLastLoggedInProvider();
                    // "tokenLogin" names this API in the error built from the failed response.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "tokenLogin", response);
                    callback.onFail(authToken, responseError, shouldResetAuthToken, shouldResetLastLoggedInProvider);
                    return;
                }

                Logger.d(TAG, "Request tokenLogin successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Logs in with an identity-provider credential and its provider configuration, both required
     * non-null; unlike token login, failures carry no reset flags.
     */
    @Override
    public void loginWithIdPCredential(AuthProviderConfiguration authProviderConfiguration,
                                       AuthProviderCredential authProviderCredential,
                                       final OnLoginWithIdPToken callback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");
        Validate.notNull(authProviderConfiguration, "authProviderConfiguration");
        Validate.notNull(authProviderCredential, "authProviderCredential");
        WebSocketRequest authRequest = new IdpLoginRequest(authProviderConfiguration, authProviderCredential, serverApiVersion, appId);
        mGamebaseWebSocket.request(authRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }
                // Same routing order as token login: transport error first, then server failure,
                // then success.
                if (requestError != null) {
                    callback.onFail(authToken, requestError);
                    return;
                }

                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                    // Uses the AuthAPIID.IDP_LOGIN constant as the API name rather than a literal
                    // string.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, AuthAPIID.IDP_LOGIN, response);
                    callback.onFail(authToken, responseError);
                    return;
                }

                Logger.d(TAG, "Request idpLogin successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        });
    }
}
