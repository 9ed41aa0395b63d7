/*
 * Stand-in for Amazon Device Messaging's client (the ADM library is not served here). It gives the
 * device a registration id the way the ADM service would: startRegister makes one, keeps it, and
 * delivers it to the app's ADM handler service (the one that handles
 * com.amazon.device.messaging.intent.REGISTRATION) as an intent with "registration_id".
 */
package com.amazon.device.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;
    private final SharedPreferences prefs;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration.v3." + UUID.randomUUID();
        prefs.edit().putString("registration_id", id).commit();
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentServices(intent, 0);
        if (handlers.isEmpty()) {
            return;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), handlers.get(0).serviceInfo.name));
        context.startService(intent.putExtra("registration_id", id));
    }
}
