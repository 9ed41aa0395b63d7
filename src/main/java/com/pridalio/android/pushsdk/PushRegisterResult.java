/*
 * Carries the outcome of a registration: the BaseResult error code plus the token PushSdk reads
 * back from preferences, or null when registration fails to start.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.BaseResult;

public final class PushRegisterResult extends BaseResult {
    private String token;

    PushRegisterResult(int errorCode, String token) {
        super(errorCode);
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    @Override
    public final String toString() {
        return "{"
                + super.toString()
                + "token='" + token + '\''
                + "}";
    }
}
