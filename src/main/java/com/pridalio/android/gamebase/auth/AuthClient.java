/*
 * Sends authentication requests to the server: IdP login, token login, adding and removing account
 * mappings, logout and withdrawal. Every method takes the same path: log the call, check its
 * arguments, wrap them in a request object, and hand that request with the caller's callback to
 * the shared web-socket singleton. No state is kept and nothing is returned, so the methods need
 * no call order and each outcome arrives only through its callback.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;

/**
 *
 * 인증, User Mapping, Logout서버에 요청을 보내기 위한 Utility Class
 *
 */
public class AuthClient {
    private static final String TAG = AuthClient.class.getSimpleName();

    /**
     * Both the provider configuration and the credential the IdP returned must be non-null before
     * the request is built.
     */
    public static void requestIdpLogin(AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIdpLogin()");
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest request = new IdpLoginRequest(providerConfiguration,providerCredential);

        // The callback is passed on unchanged; this method returns nothing, so the result reaches
        // the caller only through it.
        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Needs no provider configuration or credential, only a non-empty provider name and access
     * token.
     */
    public static void requestTokenLogin(String providerName, String accessToken, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new TokenLoginRequest(providerName, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Only the user id and the two provider objects are checked; accessToken goes to the request
     * unchecked.
     */
    public static void requestAddMapping(String userId, String accessToken, boolean isForcing, AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping()");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest request = new AddMappingRequest(userId, accessToken, isForcing, providerConfiguration, providerCredential);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Checks only the user id: the access token, the forcing key and both provider objects go to
     * the request unchecked. It uses the AddMappingRequest constructor that also takes
     * forcingMappingKey.
     */
    public static void requestAddMappingForcibly(String userId, String accessToken, boolean isForcing, String forcingMappingKey, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping()");
        Validate.notNullOrEmpty(userId, "userId");

        WebSocketRequest request = new AddMappingRequest(userId, accessToken, isForcing, forcingMappingKey, authProviderConfiguration, authProviderCredential);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * All three strings must be non-empty; removing a mapping needs no provider configuration or
     * credential.
     */
    public static void requestRemoveMapping(String providerName, String userId, String accessToken, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestRemoveMapping()");
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new RemoveMappingRequest(providerName, userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    public static void requestLogout(String userId, String accessToken, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestLogout()");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new LogoutRequest(userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Only the user id is checked; unlike requestLogout, accessToken goes to the request
     * unchecked.
     */
    public static void requestWithdraw(String userId, String accessToken, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestWithdraw()");
        Validate.notNullOrEmpty(userId, "userId");

        WebSocketRequest request = new WithdrawRequest(userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }
}
