package com.pridalio.android.gamebase.launching.request;

/**
 * Polls the launching status (API "getLaunchingStatus"), with the same payload as getLaunching.
 */
public class GetLaunchingStatusRequest extends GetLaunchingRequest {
    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTimeMillis) {
        super("getLaunchingStatus", userId, lastCheckedNoticeTimeMillis);
    }
}
