package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * Found by name through reflection (AuthProviderManager.newAuthProvider) for the IdP "facebook".
 */
public final class AuthProviderFactory {
    private AuthProviderFactory() {
    }

    public static AuthProvider create() {
        return new AuthFacebook();
    }
}
