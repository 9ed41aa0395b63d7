/*
 * Base for analytics requests built on WebSocketRequest with a fixed product id and a retry count
 * of five; the user id goes in as a parameter, and the app id and request type name go in the
 * payload.
 */
package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public class AnalyticsRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "presence";
    private static final int ALALYTICS_RETRY_COUNT = 5;

    public AnalyticsRequest(String apiId, RequestType requestType, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(PRODUCT_ID, apiId, requestBaseInfo.getServerApiVersion(), requestBaseInfo.getAppId(), ALALYTICS_RETRY_COUNT);

        String userId = requestBaseInfo.getUserId();
        String appId = requestBaseInfo.getAppId();

        putParameter("userId", userId);
        putPayload("appId", appId);
        putPayload("requestType", requestType.name());
    }
}
