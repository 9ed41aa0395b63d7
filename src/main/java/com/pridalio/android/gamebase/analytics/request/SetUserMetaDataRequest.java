/*
 * Fixes the API id to setUserMeta for analytics requests that send user metadata, taking the
 * request type from the caller.
 */
package com.pridalio.android.gamebase.analytics.request;

public class SetUserMetaDataRequest extends AnalyticsRequest {
    private static final String API_ID = "setUserMeta";

    public SetUserMetaDataRequest(RequestType requestType, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(API_ID, requestType, requestBaseInfo);
    }
}
