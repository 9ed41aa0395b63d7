/*
 * Carries the outcome of a token query: the error code kept by BaseResult and the token info,
 * which PushSdk sets to null when the query cannot start.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.BaseResult;

public final class PushQueryResult extends BaseResult {
    TokenInfo tokenInfo;

    PushQueryResult(int errorCode, TokenInfo tokenInfo) {
        super(errorCode);
        this.tokenInfo = tokenInfo;
    }

    public final TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    @Override
    public final String toString() {
        return "{"
                + super.toString()
                + "tokenInfo=" + tokenInfo
                + "}";
    }
}
