/*
 * Builds the "issueTransferAccount" request: it sends userId as a parameter and uses an explicit
 * server API version and app ID.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

/**
 * Request to issue transfer account
 *
 */
public final class IssueTransferAccountRequest extends AuthRequest {

    public IssueTransferAccountRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("issueTransferAccount", accessToken, serverApiVersion, appId);
        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }
}
