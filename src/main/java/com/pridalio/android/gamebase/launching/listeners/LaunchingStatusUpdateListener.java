package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told of a polled launching status.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus status);
}
