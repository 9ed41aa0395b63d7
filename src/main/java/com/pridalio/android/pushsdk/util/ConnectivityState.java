/*
 * Three-valued network state: connected, disconnected, or not known.
 */
package com.pridalio.android.pushsdk.util;

public enum ConnectivityState {
    CONNECTED, DISCONNECTED, UNKNOWN
}
