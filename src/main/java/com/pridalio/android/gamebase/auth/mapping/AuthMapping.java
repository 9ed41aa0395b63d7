/*
 * Links identity-provider accounts to a Gamebase user and unlinks them by sending mapping requests
 * over the shared WebSocket. Adding comes in two variants, a normal request and a forced one that
 * carries a forcing-mapping key; the boolean passed to AddMappingRequest tells them apart. Every
 * response callback parses an AuthToken first, then routes transport errors, server failures and
 * successes in that order. When either add fails, any ForcingMappingTicket found in the parsed
 * token is attached to the error as an extra. Remove never attaches one.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class AuthMapping implements Mappable {
    private static final String TAG = AuthMapping.class.getSimpleName();
    /**
     * Error domain for every failure built here; equals the simple class name.
     */
    private static final String DOMAIN = AuthMapping.class.getSimpleName();

    /**
     * Shared transport; each request's outcome arrives in the anonymous callback, never as a
     * return value.
     */
    private final GamebaseWebSocket mGamebaseWebSocket;
    private final String serverApiVersion;
    private final String appId;

    public AuthMapping(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Non-forced mapping: false is passed as the forcing flag and no forcing key is sent. userId
     * must be non-empty and both provider objects non-null before sending.
     */
    @Override
    public void addMapping(String userId,
                           String accessToken,
                           AuthProviderConfiguration authProviderConfiguration,
                           AuthProviderCredential authProviderCredential,
                           final OnAddMapping callback) {
        Logger.d(TAG, "requestAddMapping()");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(authProviderConfiguration, "providerConfiguration");
        Validate.notNull(authProviderCredential, "providerCredential");
        WebSocketRequest request = new AddMappingRequest(userId, accessToken, false,
                                                         authProviderConfiguration, authProviderCredential,
                                                         serverApiVersion, appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                // Parsed before routing so failure callbacks can still carry token data. If the
                // response is null or its data is not valid token JSON, the exception is logged
                // and authToken stays null. For example, a transport error with no response yields
                // onFail(null, requestError).
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }
                // Transport failure is reported as is, with no ticket lookup.
                if (requestError != null) {
                    callback.onFail(authToken, requestError);
                    return;
                }
                // Only reached when there was no transport error, so a null response here means
                // the transport broke its own contract.
                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
                    // The ticket lookup is guarded because authToken may be null or hold no
                    // ticket. Either way the exception is caught and logged, and the error is
                    // still delivered, just without the extra.
                    try {
                        ForcingMappingTicket mappingTicket = authToken.getAuthMappingTicket();
                        // Extra key "forcingMappingTicket"; anything reading the ticket from the
                        // error must use this exact name.
                        responseError.putExtra("forcingMappingTicket", mappingTicket);
                    } catch (Exception e) {
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }
                    callback.onFail(authToken, responseError);
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Forced mapping: passes true plus forcingMappingKey, which must be non-empty, as must userId.
     * The provider objects go to the request unchecked here.
     */
    @Override
    public void addMappingForcibly(String userId,
                                   String accessToken,
                                   String forcingMappingKey,
                                   AuthProviderConfiguration authProviderConfiguration,
                                   AuthProviderCredential authProviderCredential,
                                   final OnAddMapping callback) {
        Logger.d(TAG, "requestAddMapping forcibly()");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(forcingMappingKey, "forcingMappingKey");
        WebSocketRequest request = new AddMappingRequest(userId, accessToken, true, forcingMappingKey,
                                                         authProviderConfiguration, authProviderCredential,
                                                         serverApiVersion, appId);
        // Response routing mirrors addMapping step for step.
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }
                if (requestError != null) {
                    callback.onFail(authToken, requestError);
                    return;
                }
                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                    // Uses the same "addMapping" API name as the non-forced path, so the error
                    // alone does not show which variant failed.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
                    // Any ticket in the failure response is attached in the same guarded way as in
                    // addMapping.
                    try {
                        ForcingMappingTicket mappingTicket = authToken.getAuthMappingTicket();
                        responseError.putExtra("forcingMappingTicket", mappingTicket);
                    } catch (Exception e) {
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }
                    callback.onFail(authToken, responseError);
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Unlinks the named provider from the user; all three strings must be non-empty. Success and
     * failure both pass along the parsed token, which is null when parsing failed.
     */
    @Override
    public void removeMapping(String providerName, String userId, String accessToken, final OnRemoveMapping callback) {
        Logger.d(TAG, "requestRemoveMapping()");
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");
        WebSocketRequest request = new RemoveMappingRequest(providerName, userId, accessToken, serverApiVersion, appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException requestError) {
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }
                if (requestError != null) {
                    callback.onFail(authToken, requestError);
                    return;
                }
                Validate.notNull(response, "response");
                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");
                    // Errors here are named "removeMapping", and no forcing ticket is looked up on
                    // this path.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "removeMapping", response);
                    callback.onFail(authToken, responseError);
                    return;
                }

                Logger.d(TAG, "Request removeMapping successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        });
    }
}
