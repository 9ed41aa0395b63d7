/*
 * Builds a setUserMeta request of type LEVEL_UP whose userMetaData payload is the level-up data's
 * map.
 */
package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.analytics.data.LevelUpData;

public final class LevelUpRequest extends SetUserMetaDataRequest {
    public LevelUpRequest(LevelUpData levelUpData, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(RequestType.LEVEL_UP, requestBaseInfo);

        putPayload("userMetaData", levelUpData.toMap());
    }
}
