/*
 * Builds the "removeMapping" request, which unlinks an identity provider from a user. All three
 * inputs must be non-empty. The access token goes both into the header and into a parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class RemoveMappingRequest extends AuthRequest {

    public RemoveMappingRequest(String providerName, String userId, String accessToken) {
        super("removeMapping", accessToken);

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // The provider name is sent under the parameter key idPCode, the same key the payload
        // helpers use.
        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }

    public RemoveMappingRequest(String providerName, String userId, String accessToken,
                                String serverApiVersion, String appId) {
        super("removeMapping", accessToken, serverApiVersion, appId);

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }

}
