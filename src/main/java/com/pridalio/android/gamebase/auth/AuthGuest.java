/*
 * Guest login provider with no user interaction: it reads an access token from its configuration
 * when initialized and hands it back as a "guest" credential on every login, calling the success
 * callback directly.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class AuthGuest implements AuthProvider {
    private String mGuestIdPAccessToken;
    private AuthProviderCredential mCredential;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        // Login reuses this token, so a login before initialize yields a credential with a null
        // token.
        mGuestIdPAccessToken = configuration.getGuestAccessToken();
        Validate.notNullOrEmpty(mGuestIdPAccessToken, "mGuestIdPAccessToken");
    }

    @Override
    public String getProviderName() {
        return "guest";
    }

    @Override
    public void login(Activity activity, AuthProviderConfiguration authProviderConfiguration, LoginCallback callback) {
        // A new credential is built on each call; its third argument and the profile sent to the
        // callback are null.
        mCredential = new AuthProviderCredential("guest", mGuestIdPAccessToken, null);

        if (callback != null) {
            callback.onSuccess(mCredential, null);
        }
    }

    @Override
    public void logout(LogoutCallback callback) {
        // Only the cached credential is dropped; the token stays, so a later login works without
        // initializing again.
        mCredential = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(WithdrawCallback callback) {
        mCredential = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getUserId() {
        // User id, access token and profile are always null for guests, so lookups through the
        // provider manager return null as well.
        return null;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
