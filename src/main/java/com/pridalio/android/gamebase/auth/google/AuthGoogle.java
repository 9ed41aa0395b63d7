/*
 * Implements the Gamebase auth-provider contract with Google Sign-In through a GoogleApiClient.
 * Login, logout and withdraw each record a pending OperatingState and, if the client is not
 * connected, connect first; onConnected then replays the pending state into signIn, signOut or
 * revokeAccess. Login launches the sign-in screen for a result. onActivityResult passes that
 * result to handleSignInResult, which builds the credential from the server auth code and a
 * profile from the account, then completes the stored callback once. A connection failure either
 * starts a resolution that returns under REQUEST_RESOLVE_ERROR or reports a login error.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

public class AuthGoogle implements 
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    AuthProvider {

    private static final String TAG = AuthGoogle.class.getSimpleName();
    private static final String DOMAIN = AuthGoogle.class.getCanonicalName();
    
    /**
     * onActivityResult acts on RC_SIGN_IN and REQUEST_RESOLVE_ERROR results only.
     */
    private static final int RC_SIGN_IN = 1000;
    /**
     * Must differ from RC_SIGN_IN, because onActivityResult branches on the request code to tell a
     * connection-resolution result from a sign-in result.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    
    private String mProviderName;   
    
    /** 
     * Use to trigger signin or signout after OnConnected is called. 
     * onConnected(Bundle) invokes the API matching the current state.
     */
    private enum OperatingState {
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW
    }

    /**
     * Built in initialize; every other method dereferences it, so initialize must run first.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by login and nulled when a login completes. signIn, the resolution and the error
     * dialog need it to launch UI.
     */
    private Activity        mActivity;
    /**
     * The pending operation, read by onConnected. It is reset to NONE once a sign-in result, a
     * sign-out or revoke result, or a connection failure has been handled.
     */
    private OperatingState  mOperatingState;
    
    /** Login callback */
    private LoginCallback mLoginCallback;
    
    /** credential for mapping. */
    private AuthProviderCredential mCredential;
    
    /** profile for user info. */
    private AuthGoogleProfile mProfile;
    
    @Override
    public void initialize(final Context applicationContext, final AuthProviderConfiguration configuration) {
        Logger.d(TAG, "initialize()");

        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(configuration, "authProviderInfo");

        final int googlePlayServicesVersion = applicationContext.getResources()
                .getInteger(R.integer.google_play_services_version);
        Logger.d(TAG, "Auth Google Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Google Play Service Version: " + googlePlayServicesVersion);
        
        // Set provider name
        mProviderName = configuration.getProviderName();

        // Load value by clientId key
        final String clientId = configuration.getClientId();
        
        Validate.notNullOrEmpty(clientId, "clientId");
        Logger.i(TAG, "clientId: " + clientId);
        
        // The client id is used both for the ID token and for the server auth code;
        // handleSignInResult rejects any login whose server auth code is missing.
        final GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestServerAuthCode(clientId)
                        .build();
        
        mGoogleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        // Starts idle, so a connection that completes with no request pending does nothing in
        // onConnected.
        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void login(final Activity activity, final AuthProviderConfiguration info, final LoginCallback callback) {
        Logger.d(TAG, "login()");
        
        // The configuration argument is not read here. The activity and callback are kept for the
        // asynchronous steps that follow.
        mActivity = activity;
        mLoginCallback = callback;
        invokeSignInApiByState(OperatingState.LOGIN);
    }

    @Override
    public void logout(final LogoutCallback callback) {
        Logger.d(TAG, "logout()");
        
        // signOut or revokeAccess completes asynchronously, but the cached credential and profile
        // are cleared, and success is reported, right away without waiting for its result.
        invokeSignInApiByState(OperatingState.LOGOUT);
        mCredential = null;
        mProfile = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(final WithdrawCallback callback) {
        Logger.d(TAG, "withdraw()");
        
        // Same order as logout, with access revoked instead of only signing out.
        invokeSignInApiByState(OperatingState.WITHDRAW);
        mCredential = null;
        mProfile = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public String getAccessToken() {
        // Reads from the cached credential, which a successful login builds from the server auth
        // code; null before any successful login and after logout or withdraw.
        return mCredential == null ? null : mCredential.getAuthorizationCode();
    }

    @Override
    public String getUserId() {
        return mProfile == null ? null : mProfile.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    private void invokeSignInApiByState(final OperatingState state) {
        Logger.d(TAG, "invokeSignInApiByState(" + state + ")");
        
        // Stored before connecting, because the connect path comes back only through onConnected,
        // which reads this field to know what to do.
        mOperatingState = state;
        // Start connection when not connected yet; onConnected() calls back here.
        if (!isConnected()) {
            // Connecting completes asynchronously; if it fails, onConnectionFailed runs instead of
            // onConnected.
            connect();
        } else {
            // Already connected: invoke the API matching the state.
            switch (state) {
                case LOGIN:
                    signIn();
                    break;
                case LOGOUT:
                    signOut();
                    break;
                case WITHDRAW:
                    revokeAccess();
                    break;
                // NONE, which onConnected replays when nothing is pending, does nothing.
                default:
                    break;
            }
        }
    }

    private void connect() {
        Logger.d(TAG, "connect()");
        
        mGoogleApiClient.connect();
    }

    private boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    private void signIn() {
        Logger.d(TAG, "signIn()");
  
        // If the client is not connected when this runs, nothing is launched and mOperatingState
        // stays at its pending value.
        if (isConnected()) {
            final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void signOut() {
        Logger.d(TAG, "signOut()");
        
        if (isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status status) {
                            Logger.d(TAG, "signOut result(" 
                                    + status.getStatusCode() + "): " 
                                    + status.getStatusMessage());
                            // Returns to idle only once Google reports the result, whatever its
                            // status code.
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    private void revokeAccess() {
        Logger.d(TAG, "revokeAccess()");
        
        if (isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status status) {
                            Logger.d(TAG, "revokeAccess result(" 
                                    + status.getStatusCode() + "): " 
                                    + status.getStatusMessage());
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }    

    private void handleSignInResult(final GoogleSignInResult result) {        
        Logger.d(TAG, "handleSignInResult: " + (result == null ? "null" : result.isSuccess()));
        
        // A null result is reported as a cancel, not as an error.
        if (result == null) {
            onLoginCancel(); 
        } else if (result.isSuccess()) {
            Logger.v(TAG, "Signed in successfully.");
            
            final GoogleSignInAccount acct = result.getSignInAccount();
            Validate.notNull(acct, "acct");
            
            final String personName = acct.getDisplayName();
            final String personGivenName = acct.getGivenName();
            final String personFamilyName = acct.getFamilyName();
            final String personEmail = acct.getEmail();
            final String personId = acct.getId();
            final Uri personPhoto = acct.getPhotoUrl();
            final String idToken = acct.getIdToken();
            final String serverAuthCode = acct.getServerAuthCode();
            
            Logger.i(TAG, "personName: " + personName);
            Logger.i(TAG, "personGivenName: " + personGivenName);
            Logger.i(TAG, "personFamilyName: " + personFamilyName);
            Logger.i(TAG, "personEmail: " + personEmail);
            Logger.i(TAG, "personId: " + personId);
            Logger.i(TAG, "personPhoto: " + personPhoto);
            Logger.i(TAG, "idToken received: " + (idToken != null));
            Logger.i(TAG, "serverAuthCode received: " + (serverAuthCode != null));
            
            // Without a server auth code no credential can be built. An otherwise successful
            // sign-in is therefore reported as an error, and the cached credential and profile are
            // left unchanged.
            if (serverAuthCode == null) {
                final String errorMessage = "Google serverAuthCode is null";

                Logger.w(TAG, errorMessage);
                onLoginError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, errorMessage));
            } else {
                mCredential = new AuthProviderCredential(mProviderName, serverAuthCode);  
                mProfile = new AuthGoogleProfile();
                mProfile.setDisplayName(personName);
                mProfile.setGivenName(personGivenName);
                mProfile.setFamilyName(personFamilyName);
                mProfile.setEmail(personEmail);
                mProfile.setUserId(personId);
                // Accounts without a photo leave photoUrl unset rather than storing the string
                // "null".
                if (personPhoto != null) {
                    mProfile.setPhotoUrl(personPhoto.toString());
                }
                
                onLoginSuccess(mCredential, mProfile);             
            }
        } else {
            Logger.v(TAG, "Signed out.");
            
            final int resultStatusCode = result.getStatus().getStatusCode();
            final String resultStatusMessage = result.getStatus().getStatusMessage();
            
            Logger.v(TAG, "resultStatusCode: " + resultStatusCode);
            Logger.v(TAG, "resultStatusMessage: " + resultStatusMessage);
            
            // 12501: sign-in cancelled by the user
            if (resultStatusCode == 12501) {
                onLoginCancel(); 
            } else {
                // The Google status code and message are kept in the wrapped exception, so the
                // caller receives them as the cause of an external-library error.
                final GamebaseException exception = new GamebaseException(DOMAIN, 
                        result.getStatus().getStatusCode(),
                        result.getStatus().getStatusMessage());
                onLoginError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception));
            }
        }
        
        // Runs on every branch, including cancel and error, so the next connection does not replay
        // a finished login.
        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.d(TAG, "onActivityResult() - RequestCode: " + requestCode + ", ResultCode: " + resultCode);
        
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // When a resolution started by onConnectionFailed succeeds, reconnecting lets
            // onConnected replay the operation that was kept pending. Any other result code ends
            // the login as cancelled.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                onLoginCancel();
                mOperatingState = OperatingState.NONE;
            }
        }
    }
    
    @Override
    public void onConnected(final Bundle connectionHint) {
        Logger.d(TAG, "onConnected()");
        
        // This re-enters invokeSignInApiByState, which now finds the client connected and calls
        // the matching API directly.
        invokeSignInApiByState(mOperatingState);
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        // Nothing is reset here, so the pending state stays as it was.
        Logger.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        Logger.d(TAG, "onConnectionFailed()");

        // The resolution result returns under REQUEST_RESOLVE_ERROR and is handled in
        // onActivityResult. mActivity is only set by login, so without it no resolution is started.
        if (connectionResult.hasResolution() && mActivity != null) {
            try {
                Logger.v(TAG, "Start resolution for result.");
                connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                return;
            } catch (IntentSender.SendIntentException e) {    
                // There was an error with the resolution intent. Try again.
                Logger.v(TAG, "There was an error with the resolution intent. Try again.");
                mGoogleApiClient.connect();
            }
        } else {
            // Show dialog using GoogleApiAvailability.getErrorDialog()
            if (mOperatingState == OperatingState.LOGIN) {
                Logger.v(TAG, "Show dialog using GoogleApiAvailability.getErrorDialog().");
                
                showErrorDialog(connectionResult.getErrorCode());
            }
            
            // Reported as an external-library error that carries the connection's error code and
            // message; this also clears the callback and the activity.
            if (mLoginCallback != null) {
                final GamebaseException exception = new GamebaseException(DOMAIN, 
                        connectionResult.getErrorCode(),
                        connectionResult.getErrorMessage());
                
                onLoginError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception));
            }
        }
        
        // Reset once the failure is handled; after starting a resolution the pending operation is
        // kept for the reconnect.
        mOperatingState = OperatingState.NONE;
    }

    private void showErrorDialog(final int errorCode) {
        // Without an activity, as after a login has completed, no dialog is shown.
        if (mActivity != null) {
            GoogleApiAvailability.getInstance()
                .getErrorDialog(mActivity, errorCode, REQUEST_RESOLVE_ERROR).show();
        }
    }
    
    /**
     * Each of these three completions fires the stored callback at most once and then forgets it.
     * Each also always drops the activity reference, so later results cannot reuse it.
     */
    private void onLoginSuccess(final AuthProviderCredential credential, final AuthProviderProfile profile) {
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(credential, profile);
            mLoginCallback = null;
        }
        mActivity = null;
    }

    private void onLoginCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
        mActivity = null;
    }

    /**
     * Receives an already wrapped exception, both for Google status failures and for a missing
     * server auth code.
     */
    private void onLoginError(final GamebaseException exception) {
        if (mLoginCallback != null) {
            mLoginCallback.onError(exception);
            mLoginCallback = null;
        }
        mActivity = null;
    }

}
