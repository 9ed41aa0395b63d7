/*
 * Keeps the signed-in state of one user (the server-issued AuthToken, the last provider used and
 * any ban details) and runs the flows that change it: login by provider or credential, login with
 * the stored token, adding and removing account mappings, logout, withdrawal and account transfer.
 * Most flows check preconditions, set an in-progress flag, optionally refresh the launching
 * status, get a provider credential through AuthProviderManager, and send a server request through
 * AuthClient or one of the helper objects built in initialize. On completion they update the
 * token, the last provider and the heartbeat, then notify the registered listeners. The
 * in-progress flag is cleared only when one of the wrapped callbacks is invoked. The token and the
 * last provider name are written to preferences, so a later start can log in again with the stored
 * token. initialize must run before the flows, because the provider manager and helpers are null
 * until then.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthClient;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.listeners.OnAuthListener;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.auth.login.AuthLogin;
import com.pridalio.android.gamebase.auth.login.Loginable;
import com.pridalio.android.gamebase.auth.logout.AuthLogout;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.AuthMapping;
import com.pridalio.android.gamebase.auth.mapping.Mappable;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.AuthTransfer;
import com.pridalio.android.gamebase.auth.transfer.Transferable;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseServerError;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 *         Authorization module
 */
final class GamebaseAuth extends GamebaseModule {
    /**
     * TAG is the log tag. DOMAIN, the canonical class name, is the domain this class passes when
     * it builds its own errors.
     */
    private static final String TAG = GamebaseAuth.class.getSimpleName();
    private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();

    /**
     * Registered auth listeners. A copy-on-write set lets onAuthTokenUpdate iterate while another
     * thread adds or removes listeners. Registering the same listener twice keeps a single entry.
     */
    private Set<OnAuthListener> apiListeners = new CopyOnWriteArraySet<OnAuthListener>();

    /**
     * Current session token. isLogin treats a non-empty user id in it as logged in. It is replaced
     * on login and reset to a fresh AuthToken on logout, withdrawal and some failures.
     * getAuthToken creates one lazily if it is still null.
     */
    private AuthToken mAuthToken;
    /**
     * Ban details are set only by setBanInfo on a banned-member failure. Each login or mapping
     * request resets them to null before it is sent.
     */
    private BanInfo mBanInfo;
    /**
     * In-memory copy of the preference "auth_last_logged_in_provider". Token login reads it, and
     * it decides the guest checks in mapping completion and account transfer.
     */
    private String mLastLoggedInProvider;
    /**
     * True only when both the notice popup and the ban popup were enabled at initialize. When it
     * is true, a banned-member failure is reported after the ban popup closes.
     */
    private boolean mEnableBanPopup;
    /**
     * Marks an authentication flow as running. It is read and written only through the
     * synchronized accessors below.
     */
    private boolean mIsOnAuthProcess;

    /**
     * The provider manager and these helpers are created in initialize and stay null until then.
     * Methods that call them without a null guard need initialize to have run first.
     */
    private AuthProviderManager mAuthProviderManager;
    private Loginable mAuthLogin;
    private Mappable mAuthMapping;
    private Logoutable mAuthLogout;
    private Withdrawable mAuthWithdraw;
    private Transferable mAuthTransfer;
    /**
     * Created at construction rather than in initialize, so onActivityResult can forward results
     * to it at any time.
     */
    private AuthSystemPopup mSystemPopup = new AuthSystemPopup();

    /**
     * Private so that the only instance is the one held by the Singleton holder class.
     */
    private GamebaseAuth() {
    }

    /**
     * Initializes GamebaseAuth class with the given configuration param.
     *
     * @param context Context. Application context.
     * @param sandbox "true" for Sandbox mode.
     * @param showNoticePopup "true" for showing notice popup.
     * @param showBanPopup "true" for showing user ban popup
     */
    public void initialize(final Context context, final boolean sandbox,
            final boolean showNoticePopup, final boolean showBanPopup) {
        // Launching info must already be loaded, because it is dereferenced here without a null
        // check. Its IdP section configures the provider manager.
        LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();
        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();

        LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        Map<String, Object> forceRemoteSettingsMap = null;

        // Any failure here, including a null forceRemoteSettings that throws inside toJsonString,
        // is only logged. The map then stays null and the manager is initialized without forced
        // remote settings.
        try {
            forceRemoteSettingsMap = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        // A new manager replaces any earlier one on each initialize call, dropping its provider
        // state.
        mAuthProviderManager = new AuthProviderManager();
        mAuthProviderManager.initialize(context, idpInfo, forceRemoteSettingsMap, sandbox);

        // Only the gamebase-token part of the session is restored from preferences. All other
        // token fields start at the defaults of a new AuthToken.
        mAuthToken = new AuthToken();
        mAuthToken.setGamebaseToken(loadGamebaseToken());
        mLastLoggedInProvider = loadLastLoggedInProviderName();
        // Both flags must be true. For example, showNoticePopup=true with showBanPopup=false gives
        // false, so banned-member errors go straight to the callback.
        mEnableBanPopup = showNoticePopup && showBanPopup;
        // Clears any flag left by an earlier run, so the first flow after initialize is not
        // rejected as already in progress.
        mIsOnAuthProcess = false;

        // The five helpers share one web socket client, server API version and app id. The V2
        // methods, forced mapping and account transfer go through them, while the older public
        // methods call AuthClient directly.
        GamebaseWebSocket wsClient = GamebaseWebSocket.getInstance();
        String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        mAuthLogin = new AuthLogin(wsClient, apiVersion, appId);
        mAuthMapping = new AuthMapping(wsClient, apiVersion, appId);
        mAuthLogout = new AuthLogout(wsClient, apiVersion, appId);
        mAuthWithdraw = new AuthWithdraw(wsClient, apiVersion, appId);
        mAuthTransfer = new AuthTransfer(wsClient, apiVersion, appId);
    }

    /**
     * Returns the authentication status.
     *
     * @return "true" if you are already logged in.
     */
    public boolean isLogin() {
        // TextUtils.isEmpty is true for both null and "", so a freshly cleared token counts as
        // logged out.
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }

    /**
     * Returns the BanInfo object.
     */
    public BanInfo getBanInfo() {
        // Can return null. After a banned-member failure it holds the server's ban details, or an
        // empty BanInfo, plus the customer-service fields from launching info.
        Logger.d(TAG, "getBanInfo()");

        if (mBanInfo == null) {
            Logger.w(TAG, "mBanInfo == null");
        } else {
            Logger.v(TAG, "BanInfo : " + mBanInfo.toString());
        }

        return mBanInfo;
    }

    /**
     * <p>
     * Starts auto log in with last logged in provider.<br>Last logged in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param callback Callback for receiving result. The data shall be an instance of {@link AuthToken}.
     */
    public void loginForLastLoggedIn(final Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // Logs in again with the last provider name and the stored access token, without opening
        // the provider's login UI. The launching status is read from the cache and is not
        // refreshed first.
        Logger.d(TAG, "loginForLastLoggedIn()");

        // From here on every result, including early errors, goes through this wrapper, which
        // clears the in-progress flag before calling the caller's callback.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling loginForLastLoggedIn";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // This check comes before startAuthProcess. Once the flag is set, each of the early
        // returns below reports through the wrapped callback, which releases the flag again.
        if (isOnAuthProcess()) {
            final String message = "Previous authentication process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        // Both values come from state restored by initialize or saved by the last successful
        // login.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "providerName: " +providerName);
        Logger.i(TAG, "accessToken: " +accessToken);

        // The provider is checked before the token. If both are missing, the error reports an
        // invalid last-logged-in IdP.
        if (TextUtils.isEmpty(providerName)) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final LaunchingStatus launchingStatus = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(launchingStatus, "status");

        // The launching code and message are wrapped as the cause of AUTH_NOT_PLAYABLE, so the
        // caller sees both the auth error and the launching reason.
        if (!launchingStatus.isPlayable()) {
            GamebaseException launchingException = new GamebaseException(DOMAIN, launchingStatus.getCode(), launchingStatus.getMessage());
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, launchingException);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // Handles the token-login response: a transport error is forwarded, success completes the
        // login, and any other failure goes to onLastLoggedInLoginFailed.
        WebSocketRequestCallback callback_tokenLogin = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse webSocketResponse, GamebaseException error) {

                // Parsing runs before the error check, so failure reports still carry whatever
                // token the server sent. A parse exception, including one from a null response, is
                // logged and leaves authToken null.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(webSocketResponse.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // Transport-level errors are forwarded unchanged, without clearing the token or
                // logging out of the provider.
                if (error != null) {
                    wrappedDataCallback.onCallback(authToken, error);
                    return;
                }

                Validate.notNull(webSocketResponse, "response");

                // onLoginComplete runs before the callback, so inside the callback isLogin,
                // getUserId and the listeners already reflect the new session.
                if (webSocketResponse.isSuccess()) {
                    Logger.d(TAG, "Request tokenLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request tokenLogin failed (" +webSocketResponse.getResponseData() +")");
                    // That method clears state as the server response directs and then reports the
                    // result itself, possibly after the ban popup.
                    onLastLoggedInLoginFailed(activity, providerName, webSocketResponse, wrappedDataCallback);
                }
            }
        };

        // Resets ban details before the request, so details from an earlier failure cannot be
        // returned for this attempt.
        setBanInfo(null);
        AuthClient.requestTokenLogin(providerName, accessToken, callback_tokenLogin);
    }


    /**
     * <p>
     * Starts log in with the idp provider.<br/>
     * Log in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param providerName idp provider name
     * @param idpExtra Map data that includes scope of log in<br/>
     *                  The user further can control the scopes to be accessed on the login permission popup.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void login(final Activity activity, final String providerName,
            Map<String, Object> idpExtra, GamebaseDataCallback<AuthToken> callback) {
        // Runs three chained asynchronous steps: refresh the launching status, log in to the
        // provider to get a credential, then exchange that credential with the server. The
        // callbacks are declared in reverse order so that each can refer to the next.
        Logger.d(TAG, "login(" +providerName +")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling login";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // Rejected while a session exists. The caller must log out before logging in with another
        // provider.
        if (isLogin()) {
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in.");
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        // Looked up after startAuthProcess. A provider missing from the launching IdP info yields
        // INVALID_IDP_INFO with the provider name appended.
        final AuthProviderConfiguration authProviderConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (authProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final WebSocketRequestCallback callback_idpLogin = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {

                // Parsed before the error check, so failure results can still carry the server's
                // token data, such as ban details.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    wrappedDataCallback.onCallback(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request idpLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

                    // On a server rejection the session token is cleared and the provider is
                    // logged out, so a retry starts a new provider login instead of reusing the
                    // old credential.
                    final GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, AuthAPIID.IDP_LOGIN, response);

                    clearAuthToken();
                    mAuthProviderManager.logout(providerName);

                    // BANNED_MEMBER stores the ban details. With the popup enabled, the callback
                    // waits until the popup closes and then gets null data. Otherwise the case
                    // falls through to default, which returns the parsed token together with the
                    // error.
                    switch (newError.getCode()) {
                        case GamebaseError.BANNED_MEMBER:
                            setBanInfo(authToken);

                            if (mEnableBanPopup) {
                                showBanPopup(activity, newError, wrappedDataCallback);
                                return;
                            }

                            // break to default due to can not display notice popup.
                        default:
                            wrappedDataCallback.onCallback(authToken, newError);
                            break;
                    }
                }
            }
        };

        // Second step. A provider credential triggers the server IdP login, after ban details are
        // cleared. A provider error is reported and no server request is made.
        GamebaseDataCallback<AuthProviderCredential> callback_loginProvider =
                new GamebaseDataCallback<AuthProviderCredential>() {

            @Override
            public void onCallback(AuthProviderCredential providerCredential,
                    GamebaseException error) {

                if (error == null) {
                    Logger.d(TAG, "Login to provider successful");
                    setBanInfo(null);
                    AuthClient.requestIdpLogin(authProviderConfiguration, providerCredential, callback_idpLogin);

                } else {
                    Logger.d(TAG, "Login to provider fail");
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // First step. The provider login starts only when the status is playable. A non-playable
        // status becomes AUTH_NOT_PLAYABLE with the launching code and message as its cause.
        final GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        mAuthProviderManager.login(activity, providerName, idpExtra, callback_loginProvider);
                    } else {
                        GamebaseException newError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
                        newError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, newError);
                        wrappedDataCallback.onCallback(null, newError);
                    }
                } else {
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // Starts the chain, possibly reusing a cached status. The method returns at once and every
        // result arrives through wrappedDataCallback.
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * <p>
     * Starts log in with the idp provider.<br/>
     * Log in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param providerCredential Credential object of idp provider
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void login(final Activity activity, AuthProviderCredential providerCredential,
            GamebaseDataCallback<AuthToken> callback) {
        // Uses a credential the caller already obtained, so no provider login UI runs. The
        // provider name comes from the credential, which must therefore be non-null.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "login(" +providerName +")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling login";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isLogin()) {
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in.");
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (authProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final WebSocketRequestCallback callback_idpLogin = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {

                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    wrappedDataCallback.onCallback(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request idpLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                    return;
                }

                Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                final GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, AuthAPIID.IDP_LOGIN, response);

                clearAuthToken();
                mAuthProviderManager.logout(providerName);

                switch (newError.getCode()) {
                    case GamebaseError.BANNED_MEMBER:
                        setBanInfo(authToken);

                        if (mEnableBanPopup) {
                            showBanPopup(activity, newError, wrappedDataCallback);
                            return;
                        }

                        // break to default due to can not display notice popup.
                    default:
                        wrappedDataCallback.onCallback(authToken, newError);
                        break;
                }
            }
        };

        // After a playable launching status this sends the credential straight to the server.
        // There is no provider-login step in this overload.
        final GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        setBanInfo(null);
                        AuthClient.requestIdpLogin(authProviderConfiguration, providerCredential, callback_idpLogin);
                    } else {
                        GamebaseException newError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
                        newError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, newError);
                        wrappedDataCallback.onCallback(null, newError);
                    }
                } else {
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // Entry to the asynchronous chain. The caller's callback fires only from the wrapped
        // callback paths above.
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * <p>
     * Starts mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param providerName IdP provider name.
     * @param isForceMapping "true" for force mapping with the mapping key (available when a conflict error occurred).
     * @param additionalProviderInfo Additional information required to add mapping to the provider.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void addMapping(final Activity activity, final String providerName, final boolean isForceMapping,
            final Map<String, Object> additionalProviderInfo, GamebaseDataCallback<AuthToken> callback) {
        // Links another provider to the logged-in user. Unlike login, this requires an existing
        // session, and a failure leaves that session in place.
        Logger.d(TAG, "addMapping(" +providerName +")");
        Logger.i(TAG, "isForceMapping: " +isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling mapping";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // The user id and token are captured now, so the request uses the session held at call
        // time even if it changes before the provider login returns.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // The login check runs before the in-progress check. A caller that is not logged in gets
        // NOT_LOGGED_IN even while another flow runs.
        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (authProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // On failure the mapping ticket from the response is attached to the error extras under
        // "forcingMappingTicket", so the caller can read it from the error. When it is absent, or
        // the token did not parse, the resulting exception is only logged.
        final WebSocketRequestCallback callback_addMapping = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {

                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    wrappedDataCallback.onCallback(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request addMapping successful");
                    Logger.i(TAG, "authToken: " +authToken.toString());
                    // Updates the mapping list. If the session was a guest session, it also
                    // switches the session to the mapped provider.
                    onAddMappingComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                    return;
                }

                Logger.v(TAG, "Request addMapping failed ("+response.getResponseData()+")");
                // Only the provider session is dropped. The current session token is kept, so the
                // user stays logged in after a failed mapping.
                mAuthProviderManager.logout(providerName);

                GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
                try {
                    ForcingMappingTicket ticket = authToken.getAuthMappingTicket();
                    newError.putExtra("forcingMappingTicket", ticket);
                } catch (Exception e) {
                    Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                }

                wrappedDataCallback.onCallback(authToken, newError);
            }
        };

        // Second step. A provider credential leads to the add-mapping request with the captured
        // user id and token.
        final GamebaseDataCallback<AuthProviderCredential> callback_loginProvider =
                new GamebaseDataCallback<AuthProviderCredential>() {

            @Override
            public void onCallback(AuthProviderCredential providerCredential, GamebaseException error) {

                if (error == null) {
                    Logger.d(TAG, "Login to provider successful");
                    setBanInfo(null);
                    AuthClient.requestAddMapping(userId, accessToken, isForceMapping,
                            authProviderConfiguration, providerCredential, callback_addMapping);
                } else {
                    Logger.d(TAG, "Login to provider fail");
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // First step. It gates the provider login on a playable launching status in the same way
        // as login.
        final GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, callback_loginProvider);
                    } else {
                        GamebaseException newError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
                        newError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, newError);
                        wrappedDataCallback.onCallback(null, newError);
                    }
                } else {
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // Entry to the asynchronous chain. Results are reported only through wrappedDataCallback.
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * <p>
     * Starts mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param isForceMapping "true" for force mapping with the mapping key (available when a conflict error occurred).
     * @param providerCredential Credential object of the IdP provider.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void addMapping(final Activity activity, final boolean isForceMapping,
            AuthProviderCredential providerCredential, GamebaseDataCallback<AuthToken> callback) {
        // Same checks as the provider-name overload. The caller's credential is sent directly
        // after the launching status check, with no provider login.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "addMapping(" +providerName +")");
        Logger.i(TAG, "isForceMapping: " +isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling mapping";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (authProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // Same response handling as the other overload: on failure the provider is logged out and
        // any mapping ticket is attached to the error.
        final WebSocketRequestCallback callback_addMapping = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    wrappedDataCallback.onCallback(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request addMapping successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onAddMappingComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                    return;
                }

                Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                mAuthProviderManager.logout(providerName);
                GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping",
                        response);
                try {
                    ForcingMappingTicket ticket = authToken.getAuthMappingTicket();
                    newError.putExtra("forcingMappingTicket", ticket);
                } catch (Exception e) {
                    Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                }

                wrappedDataCallback.onCallback(authToken, newError);
            }
        };

        // A playable status sends the credential directly. Ban details are cleared first, as in
        // the other request paths.
        final GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    Validate.notNull(status, "status");
                    if (status.isPlayable()) {
                        setBanInfo(null);
                        AuthClient.requestAddMapping(userId, accessToken, isForceMapping,
                                authProviderConfiguration, providerCredential, callback_addMapping);
                    } else {
                        GamebaseException newError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
                        newError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, newError);
                        wrappedDataCallback.onCallback(null, newError);
                    }
                } else {
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * <p>
     * Starts mapping forcibly with IdP provider.<br>
     * Use the mapping key to map the account logged in idP to another account.<br>
     * In addition to the existing addMapping, you can map the account to another account by using the API.
     * </p>
     *
     * @param activity Activity.
     * @param providerName IdP provider name.
     * @param forcingMappingKey mapping key to be mapped forcibly.
     * @param idpExtra Additional information required to add mapping to the provider.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     *
     */
    public void addMappingForcibly(final Activity activity, final String providerName, final String forcingMappingKey,
            Map<String, Object> idpExtra, GamebaseDataCallback<AuthToken> callback) {
        // Runs the provider login and then a forced mapping through the mapping helper. Unlike
        // addMapping, it has no initialization, launching-status or configuration-null checks
        // before the provider login.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);
        Logger.i(TAG, "additionalProviderInfo: " + idpExtra);

        // Read before the login check. When not logged in, these values are only logged, and the
        // method returns NOT_LOGGED_IN.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        // The provider's login flow supplies the credential. A provider error is reported through
        // the wrapped callback and no server request is made.
        mAuthProviderManager.login(activity, providerName, idpExtra,
                new GamebaseDataCallback<AuthProviderCredential>() {
                    @Override
                    public void onCallback(AuthProviderCredential authProviderCredential,
                            GamebaseException error) {

                        if (error != null) {
                            Logger.d(TAG, "Login to provider " + providerName + " failed.");
                            wrappedDataCallback.onCallback(null, error);
                            return;
                        }

                        // Looked up only after provider login succeeds, and passed on to
                        // addMappingWithIdPCredential as returned.
                        AuthProviderConfiguration authProviderConfiguration =
                                mAuthProviderManager.getAuthProviderConfiguration(providerName);
                        Logger.i(TAG, "authProviderConfiguration: " + authProviderConfiguration);

                        setBanInfo(null);
                        // isForceMapping is true here, so the forced request is used whenever
                        // forcingMappingKey is non-empty. A null or "" key falls back to a plain
                        // addMapping request.
                        addMappingWithIdPCredential(providerName, userId, accessToken, true, forcingMappingKey,
                                authProviderConfiguration, authProviderCredential, wrappedDataCallback);
                    }
                });
    }

    /**
     * <p>
     * Starts mapping forcibly with IdP provider.<br>
     * Use the mapping key to map the account logged in idP to another account.<br>
     * In addition to the existing addMapping, you can map the account to another account by using the API.
     * </p>
     *
     * @param activity Activity.
     * @param providerCredential Credential object of the IdP provider.
     * @param forcingMappingKey mapping key to be mapped forcibly.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     *
     */
    public void addMappingForcibly(final Activity activity, AuthProviderCredential providerCredential,
            final String forcingMappingKey, GamebaseDataCallback<AuthToken> callback) {
        // Credential variant of forced mapping. No provider login runs, and the request is sent as
        // soon as the session and in-progress checks pass.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        final String providerName = providerCredential.getProviderName();

        Logger.d(TAG, "addMappingForcibly with IdP Credential(" +providerName +")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " +forcingMappingKey);

        final String userId = getAuthToken().getUserId();
        // getAccessToken() reads the same field as getAuthToken().getAccessToken() in the other
        // overload.
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        AuthProviderConfiguration apc =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);
        Logger.i(TAG, "authProviderConfiguration: " +apc);

        setBanInfo(null);
        addMappingWithIdPCredential(providerName, userId, accessToken, true, forcingMappingKey,
                apc, providerCredential, wrappedDataCallback);
    }

    /**
     * <p>
     * Starts removing mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param providerName IdP provider name to be removed its mapping.
     * @param callback Callback for receiving result. The account information has {@link GamebaseException} type.
     */
    public void removeMapping(final Activity activity, final String providerName, GamebaseCallback callback) {
        // Unlinks a provider from the logged-in user through AuthClient. The result carries only
        // an error, which is null on success.
        Logger.d(TAG, "removeMapping(" +providerName +")");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling mapping";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedCallback.onCallback(error);
            return;
        }

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        // The last logged-in provider is read here only for logging and does not affect the
        // request.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " +lastLoggedInProvider);
        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedCallback.onCallback(error);
            return;
        }
        startAuthProcess();

        // On success the server's mapping list replaces the current token's list and the provider
        // is logged out. On failure only the error is returned, and any parsed token is discarded.
        final WebSocketRequestCallback callback_removeMapping = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response,
                    GamebaseException error) {

                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    wrappedCallback.onCallback(error);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request removeMapping successful");
                    Logger.i(TAG, "authToken: " +authToken.toString());
                    onRemoveMappingComplete(providerName, authToken);
                    wrappedCallback.onCallback(null);
                } else {
                    Logger.v(TAG, "Request removeMapping failed ("+response.getResponseData()+")");
                    final GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, "removeMapping", response);
                    wrappedCallback.onCallback(newError);
                }
            }
        };

        // The request uses the user id and token captured above.
        AuthClient.requestRemoveMapping(providerName, userId, accessToken, callback_removeMapping);
    }

    /**
     * <p>
     * Starts log out.
     * </p>
     *
     *  @param activity Activity.
     */
    public void logout(final Activity activity, GamebaseCallback callback) {
        // Unlike the mapping and login methods, logout neither checks nor sets the in-progress
        // flag before sending its request.
        Logger.d(TAG, "logout()");

        GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling logout";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedCallback.onCallback(error);
            return;
        }

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // The server outcome is only logged. Local logout and a null-error callback follow whether
        // the request failed, was rejected or succeeded.
        final WebSocketRequestCallback callback_logout = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {

                if (error != null) {
                    Logger.d(TAG, "Request logout occur the Exception.");
                    Logger.d(TAG, error.toString());
                } else {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request logout successful");
                    } else {
                        Logger.v(TAG, "Request logout failed (" +response.getResponseData() +")");
                    }
                }

                // Clears the token, logs out every provider, stops the heartbeat and notifies
                // listeners, all before the caller is told.
                onLogoutComplete();
                wrappedCallback.onCallback(null);
            }
        };

        AuthClient.requestLogout(userId, accessToken, callback_logout);
    }

    /**
     * <p>
     * Preparing withdrawal procedure.<br>
     * If you are not login, withdrawal can not be proceeded and error will be returned.
     * </p>
     *
     *  @param activity Activity
     */
    public void withdraw(final Activity activity, GamebaseCallback callback) {
        // Deletes the account on the server. Local state is cleared only when the server reports
        // success or reports the member as already withdrawn.
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!GamebaseCore.getInstance().isInitialized()) {
            final String message = "The Gamebase SDK must be initialized before calling logout";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedCallback.onCallback(error);
            return;
        }

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        final WebSocketRequestCallback callback_withdraw = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response,
                    GamebaseException error) {
                // A transport error is returned as-is, and the local session stays intact.
                if (error != null) {
                    wrappedCallback.onCallback(error);
                    return;
                }
                Validate.notNull(response, "response");

                // A successful response and MEMBER_ALREADY_WITHDRAWN are both treated as a completed withdrawal.
                if (!response.isSuccess() && response.getResultCode() != GamebaseServerError.MEMBER_ALREADY_WITHDRAWN) {
                    Logger.v(TAG, "Request withdraw failed (" +response.getResponseData() +")");
                    final GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, "withdraw", response);
                    wrappedCallback.onCallback(newError);

                } else {
                    Logger.d(TAG, "Request withdraw successful");
                    onWithdrawComplete();
                    // error is null on this branch, because the non-null case returned earlier, so
                    // the caller receives success.
                    wrappedCallback.onCallback(error);
                }
            }
        };

        AuthClient.requestWithdraw(userId, accessToken, callback_withdraw);
    }

    /**
     * <p>
     * Request the information of the transfer account.<br>
     * If you are not logged-in, the transfer account cannot be queried and an error is returned.
     * </p>
     *
     * @param callback Callback for receiving result. The account information has {@link TransferAccountInfo} type.
     */
    public void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        // The callback is called directly rather than through a wrapper, so this method never
        // changes the in-progress flag, and callback must be non-null.
        Logger.d(TAG, "askTransferAccount()");

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            callback.onCallback(null, error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        // On both success and failure the helper's TransferAccountInfo is forwarded, so a failure
        // can still carry partial account data.
        Transferable.OnAskTransferAccount callback_onAsk = new Transferable.OnAskTransferAccount() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                callback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                callback.onCallback(transferAccountInfo, error);
            }
        };

        mAuthTransfer.queryTransferAccount(userId, accessToken, callback_onAsk);
    }

    /**
     * <p>
     * Issue new transfer account.<br>
     * If you are not logged-in, the transfer account cannot be issued and an error is returned.
     * </p>
     *
     * @param callback Callback for receiving result. The account information has {@link TransferAccountInfo} type.
     */
    public void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        // Same pattern as queryTransferAccount, but asks the transfer helper to issue a new
        // transfer account for the logged-in user.
        Logger.d(TAG, "askTransferAccount()");

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            callback.onCallback(null, error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Transferable.OnIssueTransferAccount callback_onIssue = new Transferable.OnIssueTransferAccount() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                callback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                callback.onCallback(transferAccountInfo, error);
            }
        };

        mAuthTransfer.issueTransferAccount(userId, accessToken, callback_onIssue);
    }

    /**
     * <p>
     * Renew transfer account.
     * </p>
     *
     * @param config Configuration for renew transfer account.
     * @param callback Callback for receiving result. The account information has {@link TransferAccountInfo} type.
     */
    public void renewTransferAccount(TransferAccountRenewConfiguration config,
            final GamebaseDataCallback<TransferAccountInfo> callback) {

        // Unlike query and issue, this overload does no login check. The user id and token are
        // passed as currently held.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Transferable.OnRenewTransferAccount callback_onRenew = new Transferable.OnRenewTransferAccount() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                callback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                callback.onCallback(transferAccountInfo, error);
            }
        };

        mAuthTransfer.renewTransferAccount(userId, accessToken, config, callback_onRenew);
    }

    /**
     * <p>
     * Starts transfer account with given transferAccountKey.
     * The transferAccountKey is Issued by <issueTransferAccount> API. <br>
     * If currently you are already logged-in and not the guest account, the transfer account cannot be requested and and error is returned.
     * </p>
     *
     * @param transferAccountKey TransferAccountKey for which want to transfer account.
     * @param transferAccountPw Transfer Account password.
     * @param callback Callback for receiving result. The account information has a parameter of {@link AuthToken} type.
     */
    public void transferAccountWithIdPLogin(final String transferAccountKey, final String transferAccountPw,
                                            final GamebaseDataCallback<AuthToken> callback) {
        // Transfer is allowed when no session exists, or when the session's last provider is
        // guest, compared case-insensitively. For example, a last provider of "Guest" passes,
        // while any other provider returns NOT_GUEST_OR_HAS_OTHERS with that name appended.
        if (isLogin() && !getLastLoggedInProvider().equalsIgnoreCase("guest")) {
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.NOT_GUEST_OR_HAS_OTHERS, getLastLoggedInProvider());

            Logger.w(TAG, error.getMessage());
            callback.onCallback(null, error);
            return;
        }

        // The transfer always logs in through the guest provider's configuration, whatever
        // provider the transferred account uses.
        final AuthProviderConfiguration guestAuthProviderConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration("guest");
        // The current session token is sent only when a guest session exists. With no session,
        // null is passed.
        final String accessToken = isLogin() ? getAuthToken().getAccessToken() : null;

        Logger.i(TAG, "access token: " +accessToken);

        // The guest credential is built from the manager's static guest IdP token, with null as
        // the third constructor argument.
        final String guestIdPAccessToken = AuthProviderManager.getGuestIdPAccessToken();
        Logger.i(TAG, "Guest IdP access token: " +guestIdPAccessToken);
        final AuthProviderCredential guestAuthProviderCredential =
                new AuthProviderCredential("guest", guestIdPAccessToken, null);

        // Checked after the credential is built. A missing guest configuration yields
        // INVALID_IDP_INFO with "guest" appended.
        if (guestAuthProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, "guest");
            callback.onCallback(null, error);
            return;
        }

        // A successful transfer becomes a guest session: "guest" is saved as the last provider,
        // the token is stored, the heartbeat starts and listeners are notified before the caller's
        // callback.
        Transferable.OnTransferAccountWithIdPLogin callback_onTransfer = new Transferable.OnTransferAccountWithIdPLogin() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onRequestTransferComplete("guest", authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException error) {

                // For error code 101 the shared web socket is disconnected before the failure is
                // reported. All other codes leave the connection as it is.
                if (error.getCode() == 101) {
                    GamebaseWebSocket.getInstance().disconnect();
                }

                Logger.d(TAG, error.toString());
                callback.onCallback(authToken, error);
            }
        };

        mAuthTransfer.transferAccountWithIdPLogin(transferAccountKey, transferAccountPw,
                guestAuthProviderConfiguration, guestAuthProviderCredential, callback_onTransfer);
    }


    /**
     * <p>
     * Passes the updated launching information to the auth provider manager.
     * </p>
     *
     * @param launchingInfo Represents information of launching
     */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Launching updates can arrive before initialize has created the manager, so they are
        // dropped while it is null.
        if (mAuthProviderManager != null) {
            mAuthProviderManager.onLaunchingInfoUpdate(launchingInfo);
        }
    }


    /**
     * <p>
     * Returns the last logged in provider name.
     * </p>
     *
     * @return last logged in provider name
     */
    public String getLastLoggedInProvider() {
        // Returns the in-memory value, which setLastLoggedInProvider keeps equal to the saved
        // preference.
        return mLastLoggedInProvider;
    }

    /**
     * <p>
     * Returns the user's user id.
     * </p>
     *
     * @return user id.
     */
    public String getUserId() {
        // Returns the user id of the current token. After logout or withdrawal this is whatever a
        // fresh AuthToken holds.
        return getAuthToken().getUserId();
    }

    /**
     * <p>
     * Returns the user's access token.
     * </p>
     *
     * @return access token
     */
    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    /**
     * <p>
     * Returns a list of mapping provider.<br>
     * It can be called before login.
     * </p>
     *
     * @return list of provider names
     */
    public List<String> getMappingList() {
        // Reads the mapping keys of the current token. Before login or after logout, this is the
        // list of a fresh AuthToken.
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    /**
     * <p>
     * Returns the user id of the given IdP.
     * </p>
     *
     * @param providerName IdP provider name
     * @return user id of the IdP, or null if the provider manager is not initialized
     */
    public String getAuthProviderUserId(String providerName) {
        // The three provider getters return null before initialize. Afterwards they delegate to
        // the manager for the named provider.
        return (mAuthProviderManager == null) ? null : mAuthProviderManager.getUserId(providerName);
    }

    /**
     * <p>
     * Returns the access token of the given IdP.
     * </p>
     *
     * @param providerName IdP provider name
     * @return access token of the IdP, or null if the provider manager is not initialized
     */
    public String getAuthProviderAccessToken(String providerName) {
        return (mAuthProviderManager == null) ? null : mAuthProviderManager.getAccessToken(providerName);
    }

    /**
     * <p>
     * Returns the {@link AuthProviderProfile} object of the given IdP.
     * </p>
     *
     * @param providerName IdP provider name
     * @return {@link AuthProviderProfile} object, or null if the provider manager is not initialized
     */
    public AuthProviderProfile getAuthProviderProfile(String providerName) {
        return (mAuthProviderManager == null) ? null : mAuthProviderManager.getProfile(providerName);
    }

    /**
     * Set this method in <code>onActivityResult</code> method in {@link android.app.Activity}.<br/>
     * The SDK delivers request to 3rd party SDK in order to work properly.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult,
     *                  allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to both the provider manager and the system popup. Each decides
        // from the request code whether the result is its own.
        if (mAuthProviderManager != null) {
            mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mSystemPopup != null) {
            mSystemPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Inner method
    private void addMappingWithIdPCredential(final String providerName, final String userId,
            final String accessToken, boolean isForceMapping, String forcingMappingKey,
            AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential,
            final GamebaseDataCallback<AuthToken> callback) {

        // Shared by forced mapping and the V2 mapping methods. Success updates the mapping state.
        // Failure logs out only the mapped provider, so the current session token stays as it was.
        Mappable.OnAddMapping callback_addMapping = new Mappable.OnAddMapping() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onAddMappingComplete(providerName, authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException error) {
                mAuthProviderManager.logout(providerName);
                callback.onCallback(authToken, error);
            }
        };

        // Example: isForceMapping=true with key "k1" sends a forced request, while true with null
        // or "" sends a plain one, as does false with any key.
        if (isForceMapping && forcingMappingKey != null && !forcingMappingKey.isEmpty()) {
            mAuthMapping.addMappingForcibly(userId, accessToken, forcingMappingKey,
                    authProviderConfiguration, authProviderCredential, callback_addMapping);
        } else {
            mAuthMapping.addMapping(userId, accessToken,
                    authProviderConfiguration, authProviderCredential, callback_addMapping);
        }
    }


    /**
     * Passing null clears the ban details. A token replaces them with its BanInfo, or with an
     * empty BanInfo when it has none, so getBanInfo returns non-null after a recorded ban.
     */
    private void setBanInfo(AuthToken authToken) {
        Logger.d(TAG, "setBanInfo(" + (authToken == null ? "null" : authToken.toString()) + ")");

        if (authToken == null) {
            // clear
            mBanInfo = null;

        } else {
            mBanInfo = authToken.getBanInfo();

            if ( mBanInfo == null ) {
                Logger.w(TAG, "BanInfo is null");
                mBanInfo = new BanInfo();
            }

            // The customer-service fields are filled from launching info when it is loaded, and
            // they overwrite whatever the server put in them.
            LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();
            if (launchingInfo != null) {
                mBanInfo.csInfo = launchingInfo.getCsInfo();
                mBanInfo.csUrl = launchingInfo.getCsUrl();
            }
        }
    }

    /**
     * The caller's callback runs only when the popup closes, with null data and the original
     * error. The wrapped callback therefore keeps the in-progress flag set while the popup is
     * shown.
     */
    private void showBanPopup(final Activity activity, final GamebaseException error,
            final GamebaseDataCallback<AuthToken> callback) {
        mSystemPopup.showBanPopup(activity, getBanInfo(), new AuthSystemPopup.OnCloseListener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    // Local Exception
    private GamebaseException newErrorByResponse(String domain, String api, WebSocketResponse response){
        // Builds a server error whose extras carry the response transaction id, using the
        // response's result code and message.
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, api, response.getResultCode(), response.getResultMessage(), extra);
    }

    /**
     * <p>
     * Registers a listener for receiving events about user authentication.
     * </p>
     *
     * @param listener {@link OnAuthListener}
     */
    public void addOnAuthListener(OnAuthListener listener) {
        // The set ignores a listener that is already registered. Only listeners that also
        // implement OnAuthTokenUpdateListener receive token updates.
        apiListeners.add(listener);
    }

    /**
     * <p>
     * Removes the registered listener for authentication.
     * </p>
     *
     * @param listener {@link OnAuthListener}
     */
    public void removeOnAuthListener(OnAuthListener listener) {
        apiListeners.remove(listener);
    }

    /**
     * <p>
     * Removes all the registered listeners for authentication.
     * </p>
     */
    public void removeAllOnAuthListener() {
        apiListeners.clear();
    }

    // Authorization API lister called when AuthToken is updated.
    //
    private void onAuthTokenUpdate(AuthToken authToken) {
        // Listeners of other OnAuthListener types are skipped. After logout or withdrawal the
        // argument is the fresh, empty token.
        for (OnAuthListener listener : apiListeners) {
            if (listener instanceof OnAuthTokenUpdateListener) {
                ((OnAuthTokenUpdateListener) listener).onAuthTokenUpdate(authToken);
            }
        }
    }

    /**
     * Order matters: the provider and the token are saved first, so listeners notified last
     * already see the completed session, and the heartbeat runs from this point.
     */
    private void onLoginComplete(String provider, AuthToken authToken) {
        setLastLoggedInProvider(provider);
        setAuthToken(authToken);
        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * A guest session is promoted on mapping. For example, with last provider "guest" and a mapped
     * provider P, P becomes the last provider and the whole token is replaced. For a non-guest
     * last provider, only the mapping list is updated.
     */
    private void onAddMappingComplete(String provider, AuthToken authToken) {
        String lastProvider = mLastLoggedInProvider;

        if (!TextUtils.isEmpty(lastProvider) && lastProvider.equalsIgnoreCase("guest")) {
            setLastLoggedInProvider(provider);
            setAuthToken(authToken);
        }

        // Runs in both cases. After a guest promotion it copies the new token's list into itself,
        // and otherwise it copies the new list into the current token.
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    private void onRemoveMappingComplete(String provider, AuthToken authToken) {
        // Only the mapping list changes. The user id and access token of the current session stay
        // as they were.
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
        mAuthProviderManager.logout(provider);
    }

    private void onLogoutComplete() {
        // Clears the token and persists an empty gamebase token, logs out every provider, and
        // stops the heartbeat. The last provider name is kept.
        clearAuthToken();
        mAuthProviderManager.logout();
        GamebaseHeartbeat.getInstance().stop();

        onAuthTokenUpdate(mAuthToken);
    }

    private void onWithdrawComplete() {
        // Same as logout completion, except that providers are withdrawn rather than logged out.
        clearAuthToken();
        mAuthProviderManager.withdraw();
        GamebaseHeartbeat.getInstance().stop();

        onAuthTokenUpdate(mAuthToken);
    }

    private void onRequestTransferComplete(String provider, AuthToken authToken) {
        // Completes a transfer the same way as a login: provider, then token, then heartbeat, then
        // listeners.
        setLastLoggedInProvider(provider);
        setAuthToken(authToken);
        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * Handles a rejected token login using reset flags from the server response: it may forget the
     * last provider and may clear the token. A null response clears the token only.
     */
    private void onLastLoggedInLoginFailed(
            final Activity activity, final String providerName,
            WebSocketResponse webSocketResponse, final GamebaseDataCallback<AuthToken> loginCallback) {

        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(webSocketResponse.getResponseData(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }

        if (webSocketResponse != null) {
            boolean shouldResetLastLoggedInProvider = webSocketResponse.shouldResetLastLoggedInProvider();
            boolean shouldClearAuthToken = webSocketResponse.shouldResetAuthToken();

            if (shouldResetLastLoggedInProvider) {
                setLastLoggedInProvider(null);
            }

            if (shouldClearAuthToken) {
                clearAuthToken();
            }
        } else {
            clearAuthToken();
        }
        // The provider is logged out whichever flags were set, so the next login starts from a new
        // provider session.
        mAuthProviderManager.logout(providerName);

        final GamebaseException newError = AuthErrorManager.newErrorByResponse(DOMAIN, "tokenLogin", webSocketResponse);

        // Same banned-member handling as the login flows: the ban details are recorded and, if
        // enabled, the popup delays the callback.
        switch (newError.getCode()) {
            case GamebaseError.BANNED_MEMBER:
                setBanInfo(authToken);

                if (mEnableBanPopup) {
                    showBanPopup(activity, newError, loginCallback);
                    return;
                }

                // break to default due to can not display notice popup.
            default:
                loginCallback.onCallback(authToken, newError);
                break;
        }
    }
    /**
     * Used by the V2 token login. Here the clear and reset decisions arrive as flags from the
     * login helper rather than from a raw response.
     */
    private void onLastLoggedInLoginFailed(
            final Activity activity, final String providerName, final AuthToken authToken,
            final GamebaseException error,
            final boolean shouldClearAuthToken, final boolean shouldResetLastLoggedInProvider,
            final GamebaseDataCallback<AuthToken> loginCallback) {

        Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);
        if (shouldClearAuthToken) {
            Logger.d(TAG, "Reset AuthToken to null.");
            clearAuthToken();
        }

        Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
        if (shouldResetLastLoggedInProvider) {
            Logger.d(TAG, "Reset last logged in provider to null.");
            setLastLoggedInProvider(null);
        }

        Logger.d(TAG, "Try to logout (" +providerName +")");
        mAuthProviderManager.logout(providerName);

        // BANNED_MEMBER falls through to default when the popup is disabled, so the caller then
        // receives the token and the error directly.
        switch (error.getCode()) {
        case GamebaseError.BANNED_MEMBER:
            setBanInfo(authToken);

            if (mEnableBanPopup) {
                showBanPopup(activity, error, loginCallback);
                return;
            }

            // break to default due to can not display notice popup.
        default:
            loginCallback.onCallback(authToken, error);
            break;
        }
    }

    /**
     * Returns null when no provider name has been saved yet.
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");

        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    // Save Gamebase Token
    private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
        // Stores the token as a JSON string under "auth_gamebase_token". loadGamebaseToken reads
        // the same key.
        Logger.d(TAG, "saveGamebaseToken()");
        PreferencesUtil.putString("auth_gamebase_token", gamebaseToken.toJsonString());
    }

    /**
     * A missing or empty preference yields a new AuthGamebaseToken, so initialize never stores a
     * null gamebase token.
     */
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String gamebaseTokenString = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: " +gamebaseTokenString);

        AuthGamebaseToken gamebaseToken = null;
        if (!TextUtils.isEmpty(gamebaseTokenString)) {
            gamebaseToken = ValueObject.fromJson(gamebaseTokenString, AuthGamebaseToken.class);
        } else {
            gamebaseToken = new AuthGamebaseToken();
        }

        return gamebaseToken;
    }

    /**
     * Creates an empty token on demand, so callers can read user id and access token without a
     * null check.
     */
    private AuthToken getAuthToken() {
        if (mAuthToken == null) {
            mAuthToken = new AuthToken();
        }

        return mAuthToken;
    }

    /**
     * A null argument installs a fresh AuthToken. Either way the gamebase-token part is written to
     * preferences, so clearing also overwrites the stored token.
     */
    private void setAuthToken(AuthToken authToken) {
        if (authToken != null) {
            mAuthToken = authToken;
        } else {
            mAuthToken = new AuthToken();
        }

        saveGamebaseToken(mAuthToken.getGamebaseToken());
    }

    /**
     * Resets the session through setAuthToken(null), which also persists the empty gamebase token.
     */
    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");
        setAuthToken(null);
    }

    private void setLastLoggedInProvider(String providerName) {
        Logger.d(TAG, "setLastLoggedInProvider()");

        // The preference is written before the field, so the next initialize restores the same
        // name. Passing null is how failures forget the provider.
        PreferencesUtil.putString("auth_last_logged_in_provider", providerName);
        mLastLoggedInProvider = providerName;
    }

    /**
     * The flag is set only after the early checks of each flow. It is cleared only from the
     * wrapped callbacks through finishAuthProcess.
     */
    private void startAuthProcess() {
        setOnAuthProcess(true);
    }

    private void finishAuthProcess() {
        setOnAuthProcess(false);
    }

    /**
     * Synchronized so that threads see the latest flag value. The check and the later set are
     * separate calls.
     */
    private synchronized boolean isOnAuthProcess() {
        return mIsOnAuthProcess;
    }

    private synchronized void setOnAuthProcess(boolean onProcess) {
        mIsOnAuthProcess = onProcess;
    }

    /**
     * The flag is released before the caller's callback runs, so that callback can start another
     * auth flow at once. A null callback is allowed and just releases the flag.
     */
    private<T> GamebaseDataCallback<T> makeWrappedGamebaseDataCallback(final GamebaseDataCallback<T> dataCallback) {
        GamebaseDataCallback<T> wrappedDataCallback = new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T data, GamebaseException error) {
                GamebaseAuth.this.finishAuthProcess();
                if (error != null) {
                    Logger.d(TAG, error.toString());
                }
                if (dataCallback != null) {
                    dataCallback.onCallback(data, error);
                }
            }
        };

        return wrappedDataCallback;
    }

    /**
     * Same as the data-callback wrapper, for callbacks that receive only an error.
     */
    private GamebaseCallback makeWrappedGamebaseCallback(final GamebaseCallback callback) {
        GamebaseCallback wrappedCallback = new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException error) {
                GamebaseAuth.this.finishAuthProcess();
                if (error != null) {
                    Logger.d(TAG, error.toString());
                }
                if (callback != null) {
                    callback.onCallback(error);
                }
            }
        };

        return wrappedCallback;
    }

    /**
     * <p>
     * Returns the singleton instance.
     * </p>
     *
     * @return the static {@link GamebaseAuth} instance
     */
    public static GamebaseAuth getInstance() {
        // The holder class is initialized on the first getInstance call, and JVM class
        // initialization creates exactly one instance even under concurrent first calls.
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }

    /**
     * <p>
     * Starts auto log in with last logged in provider.<br>Last logged in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param callback Callback for receiving result. The data shall be an instance of {@link AuthToken}.
     */
    public void loginForLastLoggedInV2(final Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // V2 token login through the login helper. Unlike loginForLastLoggedIn, it checks neither
        // initialization nor launching status.
        Logger.d(TAG, "loginForLastLoggedIn()");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (isOnAuthProcess()) {
            final String message = "Previous authentication process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        startAuthProcess();

        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "providerName: " +providerName);
        Logger.i(TAG, "accessToken: " +accessToken);

        // Provider and token are checked in the same order as in loginForLastLoggedIn, and the
        // flag is already set, so these errors release it through the wrapper.
        if (TextUtils.isEmpty(providerName)) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        setBanInfo(null);

        // Success completes the session before the callback. Failure passes the helper's clear and
        // reset flags to the failure handler.
        mAuthLogin.loginWithGamebaseAccessToken(providerName, accessToken, new Loginable.OnLoginWithGamebaseAccessToken() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onLoginComplete(providerName, authToken);
                wrappedDataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException error, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                // The failure handler delivers the result to the callback itself.
                onLastLoggedInLoginFailed(activity, providerName, authToken, error, shouldClearAuthToken, shouldResetLastLoggedInProvider, wrappedDataCallback);
            }
        });
    }

    /**
     * <p>
     * Starts log in with the idp provider.<br/>
     * Log in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param providerName idp provider name
     * @param additionalProviderInfo Map data that includes scope of log in<br/>
     *                  The user further can control the scopes to be accessed on the login permission popup.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void loginV2(final Activity activity, final String providerName,
                        final Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        // V2 provider login: the provider login UI runs first, and the configuration is looked up
        // only after a credential arrives.
        Logger.d(TAG, "login(" +providerName +")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (isLogin()) {
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED,
                    "You are already logged in.");
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        startAuthProcess();

        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential providerCredential, GamebaseException error) {
                if (error != null) {
                    Logger.d(TAG, "Login to provider " +providerName +" failed.");
                    wrappedDataCallback.onCallback(null, error);
                    return;
                }

                // This lookup can return null for an unknown provider. loginWithIdPCredential then
                // reads the provider name from the configuration.
                AuthProviderConfiguration authProviderConfiguration =
                        GamebaseAuth.this.mAuthProviderManager.getAuthProviderConfiguration(providerName);
                loginWithIdPCredential(activity, authProviderConfiguration, providerCredential, wrappedDataCallback);
            }
        });
    }

    /**
     * <p>
     * Starts log in with the idp provider.<br/>
     * Log in provider string is defined in {@link GamebaseAuthProvider}.
     * </p>
     *
     * @param activity Activity
     * @param providerCredential Credential object of idp provider
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void loginV2(final Activity activity, final AuthProviderCredential providerCredential,
                        final GamebaseDataCallback<AuthToken> callback) {
        // V2 credential login: it checks the session, the flag and the configuration, then goes
        // straight to the server login with no launching-status step.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "login(" +providerName +")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (isLogin()) {
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in.");
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        startAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (authProviderConfiguration == null) {
            final String message = "Invalid provider configuration";
            Logger.d(TAG, message);
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        // Shares the server login, state update and ban handling with the provider-name overload.
        loginWithIdPCredential(activity, authProviderConfiguration, providerCredential, wrappedDataCallback);
    }

    /**
     * <p>
     * Starts log out.
     * </p>
     *
     *  @param activity Activity.
     */
    public void logoutV2(final Activity activity, GamebaseCallback callback) {
        // V2 logout through the logout helper. It does not use the in-progress check, and local
        // state is cleared on both outcomes.
        Logger.d(TAG, "logout()");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        mAuthLogout.logout(userId, accessToken, new Logoutable.OnLogout() {
            @Override
            public void onSuccess() {
                // Local cleanup runs before the callback, so isLogin is already false inside it.
                onLogoutComplete();
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(GamebaseException error) {
                Logger.d(TAG, error.toString());
                // Error is ignored to logout to server.

                onLogoutComplete();
                wrappedCallback.onCallback(null);
            }
        });
    }

    /**
     * <p>
     * Preparing withdrawal procedure.<br>
     * If you are not login, withdrawal can not be proceeded and error will be returned.
     * </p>
     *
     *  @param activity Activity.
     */
    public void withdrawV2(final Activity activity, GamebaseCallback callback) {
        // V2 withdrawal. A failure is returned without touching the session, which stays logged
        // in.
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        mAuthWithdraw.withdraw(userId, accessToken, new Withdrawable.OnWithdraw() {

            @Override
            public void onSuccess() {
                // The session ends only after the server confirms the withdrawal, and then the
                // caller receives a null error.
                onWithdrawComplete();
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(GamebaseException error) {
                wrappedCallback.onCallback(error);
            }
        });
    }


    /**
     * <p>
     * Starts mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param providerName IdP provider name.
     * @param isForceMapping "true" for force mapping with the mapping key (available when a conflict error occurred).
     * @param additionalProviderInfo Additional information required to add mapping to the provider.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void addMappingV2(final Activity activity, final String providerName, final boolean isForceMapping,
                           final Map<String, Object> additionalProviderInfo, GamebaseDataCallback<AuthToken> callback) {
        // V2 mapping through the provider login and the mapping helper. No launching-status check
        // is made.
        Logger.d(TAG, "addMappingV2(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " +isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        // These checks run after isLogin, so they need the user id and token to be non-empty in
        // the current token.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential authProviderCredential, GamebaseException error) {
                if (error != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    wrappedDataCallback.onCallback(null, error);
                    return;
                }

                AuthProviderConfiguration authProviderConfiguration =
                        GamebaseAuth.this.mAuthProviderManager.getAuthProviderConfiguration(providerName);

                setBanInfo(null);
                // The forcing key is null, so addMappingWithIdPCredential takes its plain
                // addMapping branch whatever isForceMapping is.
                addMappingWithIdPCredential(providerName, userId, accessToken, isForceMapping, null,
                        authProviderConfiguration, authProviderCredential, wrappedDataCallback);
            }
        });
    }

    /**
     * <p>
     * Starts mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param isForceMapping "true" for force mapping with the mapping key (available when a conflict error occurred).
     * @param providerCredential Credential object of the IdP provider.
     * @param callback Callback for receiving result. The account information has {@link AuthToken} type.
     */
    public void addMappingV2(final Activity activity, final boolean isForceMapping,
                           AuthProviderCredential providerCredential, GamebaseDataCallback<AuthToken> callback) {
        // V2 credential mapping. The configuration is looked up before the in-progress check and
        // is passed on as returned.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "addMapping with IdP Credential(" +providerName +")");
        Logger.i(TAG, "isForceMapping: " +isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, error);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        AuthProviderConfiguration authProviderConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedDataCallback.onCallback(null, error);
            return;
        }
        startAuthProcess();

        // Ban details are reset before the request, as in the other mapping paths. The helper then
        // reports through the wrapped callback.
        setBanInfo(null);
        addMappingWithIdPCredential(providerName, userId, accessToken, isForceMapping, null,
                authProviderConfiguration, providerCredential, wrappedDataCallback);
    }

    /**
     * <p>
     * Starts removing mapping with the given IdP provider.
     * </p>
     *
     * @param activity Activity.
     * @param providerName IdP provider name to be removed its mapping.
     * @param callback Callback for receiving result. The account information has {@link GamebaseException} type.
     */
    public void removeMappingV2(final Activity activity, final String providerName, GamebaseCallback callback) {
        // V2 removal through the mapping helper. Success copies the new mapping list into the
        // session and logs out the removed provider.
        Logger.d(TAG, "removeMapping(" +providerName +")");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!isLogin()) {
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(error);
            return;
        }

        // Read only for logging, as in removeMapping.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " +lastLoggedInProvider);
        Logger.i(TAG, "userId: " +userId);
        Logger.i(TAG, "accessToken: " +accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            final String message = "Previous login process is not finished. Try to login after that previous one is finished.";
            Logger.e(TAG, message);
            final GamebaseException error = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
            wrappedCallback.onCallback(error);
            return;
        }
        startAuthProcess();

        mAuthMapping.removeMapping(providerName, userId, accessToken, new Mappable.OnRemoveMapping() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onRemoveMappingComplete(providerName, authToken);
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException error) {
                // On failure the token data is discarded and only the error reaches the caller, so
                // the session is left unchanged.
                wrappedCallback.onCallback(error);
            }
        });
    }

    /**
     * Shared server login for both loginV2 overloads. The provider name is taken from the
     * configuration, so the configuration must be non-null.
     */
    private void loginWithIdPCredential(final Activity activity,
                                        final AuthProviderConfiguration authProviderConfiguration,
                                        final AuthProviderCredential authProviderCredential,
                                        final GamebaseDataCallback<AuthToken> callback) {

        final String providerName = authProviderConfiguration.getProviderName();

        // Cleared again here, so the helper path never reports ban details from an earlier
        // attempt.
        setBanInfo(null);

        mAuthLogin.loginWithIdPCredential(authProviderConfiguration, authProviderCredential, new Loginable.OnLoginWithIdPToken() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onLoginComplete(providerName, authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException error) {
                // A rejected login clears the session and the provider state before the error is
                // classified, so a banned user is left logged out.
                clearAuthToken();
                mAuthProviderManager.logout(providerName);

                // BANNED_MEMBER records the ban details and, when the popup is enabled, defers the
                // callback until the popup closes. Otherwise it falls through and returns the
                // token with the error.
                switch (error.getCode()) {
                    case GamebaseError.BANNED_MEMBER:
                        setBanInfo(authToken);

                        if (mEnableBanPopup) {
                            showBanPopup(activity, error, callback);
                            return;
                        }

                        // break to default due to can not display notice popup.
                    default:
                        callback.onCallback(authToken, error);
                        break;
                }
            }
        });
    }
}
