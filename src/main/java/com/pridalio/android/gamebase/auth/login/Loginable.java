/*
 * Contract for the two login paths, one by Gamebase access token and one by identity-provider
 * credential, each with its own callback interface. Both callbacks deliver a token on success. On
 * failure, AuthLogin may pass a null or partially parsed token.
 */
package com.pridalio.android.gamebase.auth.login;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface Loginable {

    void loginWithGamebaseAccessToken(String providerName, String accessToken, OnLoginWithGamebaseAccessToken callback);

    void loginWithIdPCredential(AuthProviderConfiguration authProviderConfiguration,
                                AuthProviderCredential authProviderCredential,
                                OnLoginWithIdPToken callback);

    interface OnLoginWithGamebaseAccessToken {

        void onSuccess(AuthToken authToken);

        /**
         * The two flags tell the caller whether to discard its stored auth token and its
         * remembered last logged-in provider.
         */
        void onFail(AuthToken authToken, GamebaseException error, boolean shouldResetAuthToken, boolean shouldResetLastLoggedInProvider);
    }

    interface OnLoginWithIdPToken {

        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException error);
    }
}
