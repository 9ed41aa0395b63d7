/*
 * Builds the "renewTransferAccount" request. It sends userId as a parameter, and the renewal mode,
 * the renewal target and an account map as payloads.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;

/**
 * Request to renew transfer account
 *
 */
public final class RenewTransferAccountRequest extends AuthRequest {

    public RenewTransferAccountRequest(String userId, String accessToken,
                        RenewalModeType renewalModeType, RenewalTargetType renewalTargetType, String accountId, String accountPassword,
                        String serverApiVersion, String appId) {
        super("renewTransferAccount", accessToken, serverApiVersion, appId);
        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        // The enum names are sent as strings. name() is called directly, so a null renewalModeType
        // or renewalTargetType ends construction with a NullPointerException.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());

        HashMap<String, String> account = new HashMap<>();
        // Empty strings become null, and both keys are always present. For example, accountId ""
        // with password "pw" gives id null and password "pw".
        account.put("id", accountId == null || accountId.isEmpty() ? null : accountId);
        account.put("password", accountPassword == null || accountPassword.isEmpty() ? null : accountPassword);

        putPayload("account", account);
    }
}
