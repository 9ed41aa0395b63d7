/*
 * Builds the "logout" request for a user. The access token is sent twice, once as the header set
 * by AuthRequest and once as an accessToken parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class LogoutRequest extends AuthRequest {

    public LogoutRequest(String userId, String accessToken) {
        super("logout", accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        // The super call skipped the header for an empty token, and this check then requires the
        // token to be non-empty.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }

    public LogoutRequest(String userId, String accessToken,
            String serverApiVersion, String appId) {
        super("logout", accessToken, serverApiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
