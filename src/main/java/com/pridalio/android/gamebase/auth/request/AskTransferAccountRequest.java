/*
 * Builds the "getTransferAccount" request for a user: it sends userId as a parameter and uses an
 * explicit server API version and app ID.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

/**
 * Ask request for account transfer
 *
 */
public final class AskTransferAccountRequest extends AuthRequest {

    public AskTransferAccountRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("getTransferAccount", accessToken, serverApiVersion, appId);
        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }
}
