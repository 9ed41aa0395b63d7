/*
 * Builds the "addMapping" request that links an identity provider login to the user given by
 * userId. The four constructors differ only in whether a forcingMappingKey parameter is sent and
 * whether the server API version and app ID are given by the caller or read from
 * GamebaseSystemInfo in AuthRequest. Each one checks userId, stores userId and the forcing flag as
 * parameters, then adds the idPInfo and member payloads built by the AuthRequest helpers.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class AddMappingRequest extends AuthRequest {

    public AddMappingRequest(String userId, String accessToken, boolean forcingMapping,
                          AuthProviderConfiguration config, AuthProviderCredential credential) {
        // Java requires the super call first, so the access token header is already set, when the
        // token is non-empty, before userId is checked.
        super("addMapping", accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", forcingMapping);
        // newPayloadIdpInfo calls getters on config and credential, so both must be non-null, and
        // it requires a non-empty provider name and client ID.
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }

    public AddMappingRequest(String userId, String accessToken, boolean forcingMapping, String forcingMappingKey,
            AuthProviderConfiguration config, AuthProviderCredential credential) {
        super("addMapping", accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", forcingMapping);
        // forcingMappingKey gets no Validate check here, unlike userId, and is stored as given.
        putParameter("forcingMappingKey", forcingMappingKey);
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }

    public AddMappingRequest(String userId, String accessToken, boolean forcingMapping,
            AuthProviderConfiguration config, AuthProviderCredential credential,
            String serverApiVersion, String appId) {
        // Uses the caller's serverApiVersion and appId rather than the GamebaseSystemInfo values
        // that the two-argument super reads.
        super("addMapping", accessToken, serverApiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", forcingMapping);
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }

    public AddMappingRequest(String userId, String accessToken, boolean forcingMapping, String forcingMappingKey,
                             AuthProviderConfiguration config, AuthProviderCredential credential,
                             String serverApiVersion, String appId) {
        super("addMapping", accessToken, serverApiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", forcingMapping);
        putParameter("forcingMappingKey", forcingMappingKey);
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }
}
