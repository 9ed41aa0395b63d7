/*
 * Builds the "withdraw" request for a user. It checks userId, sends it as a parameter, and sends
 * the access token only as a header.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class WithdrawRequest extends AuthRequest {

    public WithdrawRequest(String userId, String accessToken) {
        super("withdraw", accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }

    public WithdrawRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("withdraw", accessToken, serverApiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }
}
