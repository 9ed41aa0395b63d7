/*
 * Builds the websocket request that reports presence for a logged-in user. The base request gets
 * fixed product and API ids, the server API version, the app id and a retry count of 10. The
 * constructor then adds the access token as a header, the app id as a parameter, and a payload of
 * device and app details read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public final class HeartbeatRequest extends WebSocketRequest {

    private static final String HEARTBEAT_PRODUCT_ID = "presence";
    private static final String HEARTBEAT_API_ID = "heartbeat";
    private static final int HEARTBEAT_RETRY_COUNT = 10;

    public HeartbeatRequest(String userId, String accessToken) {
        super(HEARTBEAT_PRODUCT_ID, HEARTBEAT_API_ID,
              GamebaseSystemInfo.getInstance().getServerApiVersion(),
              GamebaseSystemInfo.getInstance().getAppId(), HEARTBEAT_RETRY_COUNT);

        String appId = GamebaseSystemInfo.getInstance().getAppId();

        // Java requires the super call first, so the arguments are checked only after the base
        // request exists. Both checks still run before anything is put.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putHeader("X-TCGB-Access-Token", accessToken);
        putParameter("appId", appId);

        // payload
        putPayload("appId", appId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());

        // idPCode is added only when a provider was last logged in. A null or empty provider
        // leaves the key out of the payload.
        String idPCode = Gamebase.getLastLoggedInProvider();
        if (idPCode != null && !idPCode.isEmpty()) {
            putPayload("idPCode", idPCode);
        }
    }
}
