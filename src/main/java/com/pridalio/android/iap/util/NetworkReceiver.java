package com.pridalio.android.iap.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity change receiver, registered at run time by NetworkManager. Each broadcast is handed
 * on as the active network's info, or null when there is none.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        onReceive(manager == null ? null : manager.getActiveNetworkInfo());
    }

    public abstract void onReceive(NetworkInfo info);
}
