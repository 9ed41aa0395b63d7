/*
 * Builds the launching request from app and device facts read from GamebaseSystemInfo at
 * construction, so each request holds the values current when it was created. The public
 * constructor fixes the API id, while the protected one lets a subclass send the same payload
 * under another API id. The app id goes both into the parameters and into the payload.
 */
package com.pridalio.android.gamebase.launching.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Asks the gateway for the launching information (product "launching", API "getLaunching"): the
 * app, its status, notice, maintenance and the settings of each product.
 */
public class GetLaunchingRequest extends WebSocketRequest {
    private static final String LAUNCHING_PRODUCT_ID = "launching";
    /**
     * Handed to WebSocketRequest as the request's retry count.
     */
    private static final int LAUNCHING_RETRY_COUNT = 3;

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTimeMillis) {
        this("getLaunching", userId, lastCheckedNoticeTimeMillis);
    }

    protected GetLaunchingRequest(String apiId, String userId, long lastCheckedNoticeTimeMillis) {
        // The call to super must come first, so the singleton is fetched again below instead of
        // being stored before this call.
        super(LAUNCHING_PRODUCT_ID, apiId,
              GamebaseSystemInfo.getInstance().getServerApiVersion(),
              GamebaseSystemInfo.getInstance().getAppId(), LAUNCHING_RETRY_COUNT);

        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        putParameter("appId", info.getAppId());

        putPayload("appId", info.getAppId());
        putPayload("clientVersion", info.getAppVersion());
        putPayload("sdkVersion", info.getSDKVersion());
        putPayload("osCode", info.getOsCode());
        putPayload("osVersion", info.getOsVersion());
        putPayload("deviceModel", info.getDeviceModel());
        putPayload("deviceCountryCode", info.getCountryCodeOfDevice());
        putPayload("usimCountryCode", info.getCountryCodeOfUSIM());
        putPayload("storeCode", info.getStoreCode());
        putPayload("deviceLanguage", info.getDeviceLanguageCode());
        putPayload("displayLanguage", info.getDisplayLanguageCode());
        // Sent even when the value is 0.
        putPayload("lastCheckedNoticeTime", lastCheckedNoticeTimeMillis);
        // The userId key is added only for a non-null, non-empty id, so otherwise the payload has
        // no userId key at all rather than an empty one.
        if (userId != null && !userId.isEmpty()) {
            putPayload("userId", userId);
        }
    }
}
