/*
 * Base for purchase requests sent through the WebSocket layer. It fixes the product id, passes a
 * retry count of 5, addresses the request by user id and fills the payload with app, client,
 * identity-provider and device details from AnalyticsRequestBaseInfo and GamebaseSystemInfo.
 * Subclasses such as PurchaseCompleteRequest pass their own API id and add fields after this
 * constructor.
 */
package com.pridalio.android.gamebase.purchase.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public class PurchaseRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "presence";
    private static final int RETRY_COUNT = 5;

    public PurchaseRequest(String apiId, Integer userLevel, AnalyticsRequestBaseInfo baseInfo) {
        // baseInfo must not be null. Its server API version and app id go to the WebSocketRequest
        // constructor, and the app id is sent again in the payload below.
        super(PRODUCT_ID, apiId, baseInfo.getServerApiVersion(), baseInfo.getAppId(), RETRY_COUNT);

        putParameter("userId", baseInfo.getUserId());

        putPayload("appId", baseInfo.getAppId());
        putPayload("clientVersion", baseInfo.getClientVersion());
        putPayload("idPCode", baseInfo.getIdpCode());
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        // userLevel is optional: when it is null the key is left out of the payload instead of
        // being sent as null.
        if (userLevel != null) {
            putPayload("userLevel", userLevel.intValue());
        }
    }
}
