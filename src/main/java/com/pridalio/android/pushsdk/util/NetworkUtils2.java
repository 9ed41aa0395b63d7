/*
 * Reports the device's connectivity as one of three states, after first checking that the app
 * holds the network-state permission.
 */
package com.pridalio.android.pushsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.pridalio.android.pushsdk.internal.Logger2;

public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    private static ConnectivityState getConnectivityState(Context context) {
        int permResult = context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                                                 Process.myPid(), Process.myUid());
        // Without the permission the ConnectivityManager query below would throw, so the state is
        // reported as unknown rather than disconnected.
        if (permResult == PackageManager.PERMISSION_DENIED) {
            Logger2.logDebug(Manifest.permission.ACCESS_NETWORK_STATE + " permission is required!");
            return ConnectivityState.UNKNOWN;
        }

        boolean connected = false;
        ConnectivityManager cxm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cxm == null) {
            return ConnectivityState.UNKNOWN;
        }

        // The lint check is suppressed because the permission was already checked at runtime
        // above.
        @SuppressLint("MissingPermission")
        NetworkInfo networkInfo = cxm.getActiveNetworkInfo();
        if (networkInfo != null) {
            // A network that is still connecting counts as connected. When there is no active
            // network, connected stays false and the result is DISCONNECTED.
            connected = networkInfo.isConnectedOrConnecting();
        }
        return connected ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }
}
