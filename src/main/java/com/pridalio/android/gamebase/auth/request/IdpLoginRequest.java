/*
 * Builds the "idPLogin" request from identity provider configuration and credential. A null access
 * token is passed, so no token header is sent. Only the idPInfo and member payloads are added.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class IdpLoginRequest extends AuthRequest {

    public IdpLoginRequest(AuthProviderConfiguration config, AuthProviderCredential credential) {
        super("idPLogin", null);
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }

    public IdpLoginRequest(AuthProviderConfiguration config, AuthProviderCredential credential,
            String serverApiVersion, String appId) {
        super("idPLogin", null, serverApiVersion, appId);
        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());
    }
}
