/*
 * Base for the authentication requests in this package. Each one is a WebSocketRequest to the
 * "gateway" product with a retry count of 10, and it carries an access token header when the token
 * is non-empty. A subclass passes its API ID to a constructor, then fills parameters and payloads.
 * The static helpers build the idPInfo, tokenInfo and member maps for it. The server API version
 * and app ID come either from the GamebaseSystemInfo singleton or from the caller.
 */
package com.pridalio.android.gamebase.auth.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

class AuthRequest extends WebSocketRequest {

    private static final String TAG = AuthRequest.class.getSimpleName();

    /**
     * Every subclass request is sent under this product ID.
     */
    private static final String AUTH_PRODUCT_ID = "gateway";
    /**
     * Passed unchanged to WebSocketRequest for every auth request; its use there decides how
     * retries happen.
     */
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;

    AuthRequest(String apiId, String accessToken) {
        // The server API version and app ID are read from GamebaseSystemInfo when the request is
        // built, not when it is sent.
        super(AUTH_PRODUCT_ID, apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), AUTH_REQUEST_RETRY_COUNT);
        // TextUtils.isEmpty is true for null as well as "", so login requests that pass null get
        // no access token header.
        if (!TextUtils.isEmpty(accessToken)) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    AuthRequest(String apiId, String accessToken, String serverApiVersion, String appId) {
        super(AUTH_PRODUCT_ID, apiId, serverApiVersion, appId, AUTH_REQUEST_RETRY_COUNT);
        if (!TextUtils.isEmpty(accessToken)) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * All six getters run before any check, so config and credential must be non-null. Only
     * providerName and clientId are required. The other four keys are added only when non-empty.
     * For example, a credential holding just an access token gives a map with idPCode, clientId
     * and accessToken.
     */
    static Map<String, Object> newPayloadIdpInfo(AuthProviderConfiguration config, AuthProviderCredential credential) {
        final String providerName = config.getProviderName();
        final String clientId = config.getClientId();
        final String clientSecret = config.getClientSecret();

        final String accessToken = credential.getAccessToken();
        final String accessTokenSecret = credential.getAccessTokenSecret();
        final String authorizationCode = credential.getAuthorizationCode();

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        Map<String, Object> payloadIdpInfo = new HashMap<>();
        payloadIdpInfo.put("idPCode", providerName);
        payloadIdpInfo.put("clientId", clientId);

        if (!TextUtils.isEmpty(clientSecret)) {
            payloadIdpInfo.put("clientSecret", clientSecret);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            payloadIdpInfo.put("accessToken", accessToken);
        }
        if (!TextUtils.isEmpty(accessTokenSecret)) {
            payloadIdpInfo.put("accessTokenSecret", accessTokenSecret);
        }
        if (!TextUtils.isEmpty(authorizationCode)) {
            payloadIdpInfo.put("authorizationCode", authorizationCode);
        }

        return payloadIdpInfo;
    }

    /**
     * Both values are required, and the result always has exactly the two keys idPCode and
     * accessToken.
     */
    static Map<String, Object> newPayloadTokenInfo(final String providerName, final String accessToken) {
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        Map<String, Object> payloadTokenInfo = new HashMap<>();
        payloadTokenInfo.put("idPCode", providerName);
        payloadTokenInfo.put("accessToken", accessToken);

        return payloadTokenInfo;
    }

    /**
     * Builds a new map of 14 device and app values on each call, read from GamebaseSystemInfo at
     * that moment. No value is checked, so a null getter result is stored as a null entry.
     */
    static Map<String, Object> newPayloadMember() {
        Map<String, Object> payloadMember = new HashMap<>();
        payloadMember.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        payloadMember.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        payloadMember.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        payloadMember.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        payloadMember.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        payloadMember.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        payloadMember.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        payloadMember.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        payloadMember.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        payloadMember.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        payloadMember.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        payloadMember.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        payloadMember.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        payloadMember.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        return payloadMember;
    }
}
