/*
 * Stand-in for Amazon Device Messaging's manifest check: the app must declare a handler service
 * for com.amazon.device.messaging.intent.REGISTRATION, or registering cannot deliver its result.
 */
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;

public final class ADMManifest {
    private ADMManifest() {
    }

    public static void checkManifestAuthoredProperly(Context context) {
        Intent intent = new Intent(ADM.ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            throw new IllegalStateException("No ADM handler service is declared in the manifest");
        }
    }
}
