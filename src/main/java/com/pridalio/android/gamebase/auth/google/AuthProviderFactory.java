package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * Found by name through reflection (AuthProviderManager.newAuthProvider) for the IdP "google".
 */
public final class AuthProviderFactory {
    private AuthProviderFactory() {
    }

    public static AuthProvider create() {
        return new AuthGoogle();
    }
}
