package com.pridalio.android.gamebase.serverpush;

/**
 * Told of each server push (a kickout, for one) after the SDK has handled it.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushMessage message);
}
