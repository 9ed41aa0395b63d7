/*
 * Sorts the active network into the -1/0/1/2 type codes and reports each change of that code to
 * one listener. Each constructor registers a connectivity broadcast receiver on the application
 * context. It also unregisters the receiver of the previous instance, which is kept in static
 * fields, so only the newest instance hears broadcasts. Older instances still answer getType and
 * isConnected when asked.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity (needs ACCESS_NETWORK_STATE). Types: -1 undefined (no network), 0 mobile,
 * 1 wifi, 2 any other connected network.
 */
public class NetworkManager {
    public static final int TYPE_NOT = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ANY = 2;

    /** The receiver of the last NetworkManager made: one watches at a time. */
    private static Context sReceiverContext;
    private static BroadcastReceiver sReceiver;

    private final ConnectivityManager mConnectivityManager;
    private OnChangedStatusListener mListener;
    /**
     * The type last reported. A broadcast that leaves the type unchanged, for example a move from
     * one wifi network to another, is not passed on.
     */
    private int mLastType;

    public interface OnChangedStatusListener {
        void onChangedStatus(int type);
    }

    @SuppressWarnings("deprecation")
    public NetworkManager(Context context) {
        // The receiver is registered on the application context, which outlives any activity
        // passed in, so it holds no activity.
        Context applicationContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded before the receiver exists, so the first broadcast is compared with the state at
        // construction rather than with the default 0, which means mobile.
        mLastType = getType();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = getType();
                if (type != mLastType) {
                    mLastType = type;
                    if (mListener != null) {
                        mListener.onChangedStatus(type);
                    }
                }
            }
        };
        // Locking on the class stops two constructors on different threads from both reading and
        // replacing the static receiver pair.
        synchronized (NetworkManager.class) {
            if (sReceiver != null) {
                try {
                    sReceiverContext.unregisterReceiver(sReceiver);
                } catch (IllegalArgumentException e) {
                    // Already gone with its context.
                }
            }
            sReceiverContext = applicationContext;
            sReceiver = receiver;
            applicationContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void setOnChangedNetworkStatusListener(OnChangedStatusListener listener) {
        mListener = listener;
    }

    public boolean isConnected() {
        return getType() != TYPE_NOT;
    }

    @SuppressWarnings("deprecation")
    public int getType() {
        // No ConnectivityManager, no active network, or a network that is not yet connected all
        // count as TYPE_NOT.
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NOT;
        }
        // Any platform type other than mobile and wifi, such as ethernet, maps to TYPE_ANY.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            default:
                return TYPE_ANY;
        }
    }

    /**
     * Reads the current type afresh rather than the last reported one, so it can differ from what
     * the listener was last given.
     */
    public String getTypeName() {
        switch (getType()) {
            case TYPE_MOBILE:
                return "mobile";
            case TYPE_WIFI:
                return "wifi";
            case TYPE_ANY:
                return "any";
            default:
                return "undefined";
        }
    }
}
