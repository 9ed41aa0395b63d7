package com.pridalio.android.gamebase.analytics.request;

/**
 * Why user metadata is sent (payload "requestType").
 */
public enum RequestType {
    LOGIN,
    LEVEL_UP
}
