/*
 * Recovers from an invalidated push token by fetching a new one and sending it to the push server.
 * handleInvalidToken binds the shared preferences instance to the given context and loads the
 * parameters saved under "GCM". It then asks a provider built with their push type for a fresh
 * token, and on success passes that token with the same parameters to the token API. Failures at
 * each step are only logged.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;

import com.pridalio.android.pushsdk.api.PushTokenApi;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.provider.GcmProvider;
import com.pridalio.android.pushsdk.provider.RegistrationProvider.RegistrationCallback;

final class TokenReregistrar {
    private TokenReregistrar() {
        // invisible constructor
    }

    static void handleInvalidToken(Context context) {
        Logger2.logDebug("warning,token invalidated!");

        final PushPreferences preferences = PushPreferences.Holder.INSTANCE;
        // Must be set before loadParams runs on the next line; because the instance is shared,
        // this also replaces the context seen by any later user of it.
        preferences.context = context;

        final PushParams params = preferences.loadParams("GCM");
        // Without saved parameters there is no push type or request data to register with, so the
        // method stops after logging.
        if (params == null) {
            Logger2.logError("Saved parameters is invalid");
            return;
        }

        new GcmProvider(params.getPushType()).register(context, new RegistrationCallback() {
            @Override
            public final void onSuccess(String token) {
                // The new token is sent with the same saved params; only the result code is logged
                // and there is no retry.
                PushTokenApi.InstanceHolder.INSTANCE.registerToken(params, token, new PushTokenApi.RegisterCallback() {
                    @Override
                    public final void onResult(int resultCode) {
                        Logger2.logDebug("Complete to register token : " + resultCode);
                    }
                });
            }

            @Override
            public final void onFailure(String errorMessage) {
                Logger2.logError("Fail to receive token : " + errorMessage);
            }
        });
    }
}
