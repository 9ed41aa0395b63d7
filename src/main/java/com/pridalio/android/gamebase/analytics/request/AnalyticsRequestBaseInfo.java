/*
 * Shared context for analytics requests: the app id, client version and server API version are
 * fixed at construction, while the user id and IdP code are set later and may change.
 */
package com.pridalio.android.gamebase.analytics.request;

public class AnalyticsRequestBaseInfo {
    private String userId;
    private final String appId;
    private final String clientVersion;
    private final String serverApiVersion;
    private String idpCode;

    public AnalyticsRequestBaseInfo(String appId, String clientVersion, String serverApiVersion) {
        this.appId = appId;
        this.clientVersion = clientVersion;
        this.serverApiVersion = serverApiVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Returns null until setUserId is called; AnalyticsRequest reads it in its constructor, so set
     * it before building requests.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdpCode() {
        return idpCode;
    }

    public void setIdpCode(String idpCode) {
        this.idpCode = idpCode;
    }
}
