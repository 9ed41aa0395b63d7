package com.pridalio.android.pushsdk;

/**
 * Receives the result of {@link PushSdk#register(PushParams, PushRegisterCallback)}.
 */
public interface PushRegisterCallback {
    void onRegister(PushRegisterResult result);
}
