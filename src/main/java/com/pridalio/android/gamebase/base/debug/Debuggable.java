package com.pridalio.android.gamebase.base.debug;

/**
 * Told when the SDK's debug mode changes.
 */
public interface Debuggable {
    void onDebugModeChanged(boolean isDebugMode);
}
