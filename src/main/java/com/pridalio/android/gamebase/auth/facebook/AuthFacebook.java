/*
 * Implements the Gamebase auth-provider contract on top of the Facebook SDK. initialize starts the
 * SDK and registers one login callback with LoginManager. login stores the caller's callback and
 * then either refreshes an existing access token or launches the SDK login screen; the screen's
 * result returns through onActivityResult into the callback manager. Both paths end in
 * onLoginSuccess, which fetches the profile with a Graph request before building the credential
 * and completing the stored callback once. Logout and withdraw both only end the local SDK session
 * and clear the cached credential and profile.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthFacebook implements AuthProvider {

    /**
     * DOMAIN, the fully qualified class name, is passed as the domain of every GamebaseError built
     * in this class.
     */
    private static final String TAG = AuthFacebook.class.getSimpleName();
    private static final String DOMAIN = AuthFacebook.class.getCanonicalName();

    /**
     * Key under which configuration extras may carry a list of read permissions; setupPermission
     * reads it.
     */
    private static final String EXTRA_PERMISSION_KEY = "facebook_permission";

    private String mProviderName;
    /**
     * Read permissions requested at login. They are filled by setupPermission in initialize and
     * again on each login, and default to three basic permissions.
     */
    private List<String> mPermission;


    /** Facebook login callback manager */
    private CallbackManager mCallbackManager;              

    /** Login callback */
    private LoginCallback mLoginCallback;           

    /** credential for mapping. */
    private AuthProviderCredential mCredential;
    
    /** profile for user info. */
    private AuthFacebookProfile mProfile;

    @Override
    public void initialize(final Context applicationContext, final AuthProviderConfiguration configuration) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(configuration, "configuration");

        final String adapterVersion = AuthAdapterVersion.BUILD;
        final String sdkVersion = FacebookSdk.getSdkVersion();
        Logger.d(TAG, "Auth Facebook Adapter Version: " + adapterVersion);
        Logger.d(TAG, "Facebook SDK Version: " + sdkVersion);
        
        mProviderName = configuration.getProviderName();
        // Cleared before setupPermission so that the console extras or the default decide the
        // list, not a value left from an earlier initialize.
        mPermission = null;
        
        final boolean enableLog = configuration.isDebugMode();
        FacebookSdk.setIsDebugEnabled(enableLog);
        
        final String clientId = configuration.getClientId();
        
        Map<String, Object> consoleAdditional = configuration.getConsoleAdditionalInfo();
        setupPermission(consoleAdditional);
        
        Logger.i(TAG, "providerName: " + mProviderName);
        Logger.i(TAG, "clientId: " + clientId);
        Logger.i(TAG, "permission: " + mPermission);
        
        // The client id must be present before it is handed to the SDK as the application id.
        Validate.notNullOrEmpty(clientId, "clientId");

        FacebookSdk.setApplicationId(clientId);
        // The application id is set before sdkInitialize so that the SDK starts with it.
        FacebookSdk.sdkInitialize(applicationContext);
        
        // onActivityResult forwards results to the callback manager created here, so initialize
        // must run before any activity result arrives.
        mCallbackManager = CallbackManager.Factory.create();
        registerCallback(mCallbackManager);
    }

    private void registerCallback(final CallbackManager callbackManager) {
        // Registered on each initialize. It routes all three outcomes of the SDK login screen into
        // this class's handlers, which then complete whatever LoginCallback login stored.
        LoginManager.getInstance().registerCallback(callbackManager,
                                                    new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(final LoginResult loginResult) {
                    final AccessToken accessToken = loginResult.getAccessToken();
                    onLoginSuccess(accessToken);
                }

                @Override
                public void onCancel() {
                    onLoginCancel();
                }

                @Override
                public void onError(final FacebookException error) {
                    onLoginError(error);
                }
            });
    }

    @Override
    public void login(
            final Activity activity,
            final AuthProviderConfiguration configuration, 
            final LoginCallback callback) {
        
        Logger.d(TAG, "Facebook login.");
        Logger.d(TAG, "additionalInfo:" + configuration.toString());
        
        Validate.notNull(activity, "activity");
        
        // Extras from this call can replace the permission list. If they hold no list under the
        // permission key, the list from initialize or from a previous login stays.
        Map<String, Object> additional = configuration.mergeAdditionalInfoWithConsolePriority();
        setupPermission(additional);
        
        // Stored for the asynchronous handlers. Each handler clears it after one completion, so a
        // later result with no new login call reports to nobody.
        mLoginCallback = callback;

        login(activity, mPermission);
    }
    
    private void setupPermission(Map<String, Object> additionalInfo) {
        // Try optional permission info
        Object object = additionalInfo.get(EXTRA_PERMISSION_KEY);
        // Only a List value is taken, and its elements are assumed to be strings; any other type
        // or a missing key leaves mPermission unchanged.
        if (object instanceof List<?>) {
            mPermission = (List<String>) object;
        }

        // Set default permission if not provided.
        if (mPermission == null) {
            mPermission = Arrays.asList("public_profile", "email", "user_friends");
        }
    }

    @Override
    public void logout(final LogoutCallback callback) {
        // Only the SDK's local session is ended, with no server call, and the callback succeeds
        // synchronously; withdraw below does exactly the same.
        LoginManager.getInstance().logOut();
        mCredential = null;
        mProfile = null;
        
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(final WithdrawCallback callback) {
        LoginManager.getInstance().logOut();
        mCredential = null;
        mProfile = null;
        
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void login(final Activity activity, final List<String> permission) {

        // Reuse the current token if it can be refreshed, otherwise start a new login.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

                @Override
                public void OnTokenRefreshed(final AccessToken accessToken) {
                    Logger.d(TAG, "OnTokenRefreshed(" + accessToken + ")");
                    onLoginSuccess(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(final FacebookException exception) {
                    Logger.d(TAG, "OnTokenRefreshFailed: " + exception.getMessage());
                    LoginManager.getInstance()
                                .logInWithReadPermissions(activity, permission);
                }
            });
        } else {
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, permission);
        }
    }
    
    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public String getAccessToken() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Reads the SDK's current token on each call rather than anything cached here, and returns
        // null when the SDK has none.
        return accessToken == null ? null : accessToken.getToken();
    }

    @Override
    public String getUserId() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : accessToken.getUserId();
    }
    
    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Feeds the login screen's result to the SDK, which then calls the callback registered in
        // initialize; this throws if initialize has not run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    private void onLoginSuccess(final AccessToken accessToken) {
        // Both the refresh path and the login-screen path arrive here. The credential is built
        // only after the profile request succeeds, so a Graph error turns a valid Facebook login
        // into a login error.
        Validate.notNull(accessToken, "accessToken");
        
        Logger.d(TAG, "Facebook login success.");
        final String token = accessToken.getToken();
        final String userId = accessToken.getUserId();
        Logger.i(TAG, "Facebook token received: " + (token != null));
        Logger.i(TAG, "Facebook userId: " + userId);
        
        requestProfile(accessToken, new RequestProfileCallback() {
        
            @Override
            public void onResponse(final GraphResponse response, final FacebookException error) {    
                if (error == null) {
                    // Request success
                    Logger.d(TAG, "Request profile successful");
                    
                    final JSONObject jsonObject = response.getJSONObject();

                    mCredential = new AuthProviderCredential(mProviderName, token, null);
                    if (jsonObject != null) {
                        try {
                            // If the JSON is null or fails to parse, mProfile keeps what it held
                            // before (null or a profile from an earlier login), and success is
                            // still reported with it.
                            mProfile = new AuthFacebookProfile(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(mCredential, mProfile);
                        // Cleared so that a later duplicate result cannot complete the same login
                        // twice.
                        mLoginCallback = null;
                    }
                } else {
                    // Request error
                    Logger.d(TAG, "Request profile error: " + error);                    
                    onLoginError(error);
                }
            }
        });
    }

    private void onLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.");
        Validate.notNull(mLoginCallback, "mLoginCallback");
        if (mLoginCallback != null) {

            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
    }

    private void onLoginError(final FacebookException error) {
        Logger.e(TAG, "Facebook login error.", error);
        Validate.notNull(mLoginCallback, "mLoginCallback");
        if (mLoginCallback != null) {

            // The SDK exception is wrapped as an external-library error under this class's domain.
            mLoginCallback.onError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, error));
            mLoginCallback = null;
        }
    }

    private void requestProfile(final AccessToken accessToken, final RequestProfileCallback callback) {
        Logger.d(TAG, "Request profile.");
        
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            
            @Override
            public void onCompleted(final JSONObject object, final GraphResponse response) {
                Logger.v(TAG, "Request profile completed(" + response + ")");
                
                // A Graph-level failure arrives as a FacebookRequestError on the response rather
                // than as a thrown exception. It is converted here into the error argument that
                // the caller checks.
                FacebookException error = null;
                final FacebookRequestError requestError = response.getError();
                if (requestError != null) {
                    error = requestError.getException();
                }

                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        });
        
        final Bundle parameters = new Bundle();
        // Limits the me request to these fields; AuthFacebookProfile is then built from the
        // returned JSON.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();     
    }
    
    
    /**
     * Lets requestProfile hand back both the raw response and a possibly null error in one call.
     */
    private interface RequestProfileCallback {
        void onResponse(GraphResponse response, FacebookException error);
    }

}
