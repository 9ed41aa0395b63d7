/*
 * Stand-in for Amazon Device Messaging's handler service base. The ADM service starts it with
 * com.amazon.device.messaging.intent.REGISTRATION ("registration_id" or "error") or
 * com.amazon.device.messaging.intent.RECEIVE (the message extras).
 */
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Delivers each start intent to the registration or message callback, then stops itself. This runs
 * inside onStartCommand on the main thread, unlike the ADM library's base, an IntentService, which
 * handles intents on a worker thread.
 */
public abstract class ADMMessageHandlerBase extends Service {
    private final String name;

    protected ADMMessageHandlerBase(String name) {
        this.name = name;
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
                String id = intent.getStringExtra("registration_id");
                if (id != null) {
                    onRegistered(id);
                } else {
                    onRegistrationError(intent.getStringExtra("error"));
                }
            } else if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
                onMessage(intent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
