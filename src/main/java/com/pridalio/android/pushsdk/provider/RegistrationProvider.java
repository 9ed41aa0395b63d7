/*
 * Contract for obtaining a push registration ID: register returns a status code, and results
 * arrive through RegistrationCallback.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;

public interface RegistrationProvider {
    interface RegistrationCallback {
        void onSuccess(String registrationId);

        void onFailure(String errorMessage);
    }

    int register(Context context, RegistrationCallback callback);
}
