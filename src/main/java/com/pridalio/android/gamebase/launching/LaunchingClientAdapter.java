package com.pridalio.android.gamebase.launching;

/**
 * What LaunchingClient asks of its owner for each launching request.
 */
public interface LaunchingClientAdapter {
    String getUserId();

    long getLastCheckedNoticeTimeMillis();
}
