/*
 * Builds the "tokenLogin" request. The same access token is used for the header and inside the
 * tokenInfo payload, where newPayloadTokenInfo requires it and providerName to be non-empty.
 */
package com.pridalio.android.gamebase.auth.request;

public final class TokenLoginRequest extends AuthRequest {

    public TokenLoginRequest(String providerName, String accessToken) {
        super("tokenLogin", accessToken);
        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken));
        putPayload("member", newPayloadMember());
    }

    public TokenLoginRequest(String providerName, String accessToken,
            String serverApiVersion, String appId) {
        super("tokenLogin", accessToken, serverApiVersion, appId);
        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken));
        putPayload("member", newPayloadMember());
    }
}
