/*
 * Builds the "transferAccountWithIdPLogin" request, which logs in with a transfer account id and
 * password together with identity provider data. No access token header is sent.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.HashMap;

/**
 * Request for transfer account login with IdP information
 *
 */
public final class TransferAccountWithIdPLoginRequest extends AuthRequest {

    public TransferAccountWithIdPLoginRequest(String id, String password, AuthProviderConfiguration config, AuthProviderCredential credential, String serverApiVersion, String appId) {
        super("transferAccountWithIdPLogin", null, serverApiVersion, appId);

        putPayload("idPInfo", newPayloadIdpInfo(config, credential));
        putPayload("member", newPayloadMember());

        // Anonymous HashMap subclass filled in its initializer. The id and password are stored as
        // given, and empty strings are not turned into null as RenewTransferAccountRequest does.
        putPayload("account", new HashMap<String, String>() {{
            put("id", id);
            put("password", password);
        }});
    }
}
