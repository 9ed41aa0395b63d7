/*
 * Builds a setUserMeta request of type LOGIN whose userMetaData payload is the game user data's
 * map.
 */
package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.analytics.data.GameUserData;

public final class LoginRequest extends SetUserMetaDataRequest {
    public LoginRequest(GameUserData gameUserData, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(RequestType.LOGIN, requestBaseInfo);

        putPayload("userMetaData", gameUserData.toMap());
    }
}
