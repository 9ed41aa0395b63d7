/*
 * Subscribes a NetworkReceiver to connectivity-change broadcasts.
 */
package com.pridalio.android.iap.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public final class NetworkManager {

    private NetworkManager() {
    }

    /**
     * Registers the receiver for connectivity changes on the application context.
     */
    public static void registerReceiver(Context context, NetworkReceiver receiver) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the application context ties the registration to the application rather
        // than to a single activity.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
}
