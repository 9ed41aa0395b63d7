/*
 * Static helpers that read identifiers and operator details from the platform TelephonyManager.
 * Each method looks the service up from the given context on every call and returns null without
 * calling through when no manager comes back, so callers must handle null for every value. The
 * class holds no state and cannot be instantiated.
 */
package com.pridalio.android.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyInfo {

    private TelephonyInfo() {
        // prevent create instance.
    }

    /**
     * Casts the TELEPHONY_SERVICE system service to TelephonyManager; the public methods
     * null-check the result rather than this helper.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The annotation only silences the lint check on reading hardware identifiers; it does not
     * change runtime behaviour.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getDeviceId();
    }

    /**
     * Network values describe the network the device is currently registered on, while the Sim
     * methods below read the inserted SIM, so the two can differ when roaming.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getNetworkOperatorName();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getNetworkCountryIso();
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getSimOperator();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getSimOperatorName();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getSimCountryIso();
    }

    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return (telephonyManager == null) ? null : telephonyManager.getSimSerialNumber();
    }
}
