package com.pridalio.android.gamebase.observer;

/**
 * Told of the SDK's events: type "network", "launching" or "heartbeat", with a code and message.
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
