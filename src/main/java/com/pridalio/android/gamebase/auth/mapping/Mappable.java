/*
 * Contract for linking identity-provider accounts to a Gamebase user and unlinking them. It offers
 * a normal add, a forced add that also takes a forcing-mapping key, and a remove by provider name.
 * Every operation answers through a callback carrying an AuthToken and, on failure, a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface Mappable {
    void addMapping(String userId,
                    String accessToken,
                    AuthProviderConfiguration authProviderConfiguration,
                    AuthProviderCredential authProviderCredential,
                    OnAddMapping callback);

    void addMappingForcibly(String userId,
                            String accessToken,
                            String forcingMappingKey,
                            AuthProviderConfiguration authProviderConfiguration,
                            AuthProviderCredential authProviderCredential,
                            OnAddMapping callback);

    void removeMapping(String providerName, String userId, String accessToken, OnRemoveMapping callback);

    /**
     * Shared by both add variants; in AuthMapping a failure may pass a null token, and the error
     * may hold a "forcingMappingTicket" extra.
     */
    interface OnAddMapping {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException error);
    }


    /**
     * Remove also delivers a token on success, parsed from the reply in AuthMapping.
     */
    interface OnRemoveMapping {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException error);
    }

}
