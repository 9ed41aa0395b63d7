/*
 * Static helpers that read facts about the running app and device: package name, label and version
 * name through the PackageManager, SIM country code, default-locale language and process id. The
 * label and version getters share private lookup helpers for this app's own package. Those helpers
 * return null instead of throwing when the lookup fails, so callers of getLabel and getVersionName
 * must handle null.
 */
package com.pridalio.android.iap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ApplicationHelper {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns null when the ApplicationInfo lookup failed; otherwise the CharSequence label is
     * turned into a String.
     */
    public static String getLabel(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context);

        return appInfo == null ? null : String.valueOf(context.getPackageManager().getApplicationLabel(appInfo));
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * Returns null when no telephony service is available; otherwise it returns whatever ISO
     * country code the SIM reports.
     */
    public static String getSimCountryCode(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null) ? null : telephonyManager.getSimCountryIso();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static int getProcessId() {
        return android.os.Process.myPid();
    }

    /**
     * NameNotFoundException is caught and only printed, leaving info null; getPackageInfo below
     * follows the same pattern.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        String packageName = getPackageName(context);
        PackageManager manager = context.getPackageManager();

        ApplicationInfo info = null;
        try {
            info = manager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }

    private static PackageInfo getPackageInfo(Context context) {
        String packageName = getPackageName(context);
        PackageManager manager = context.getPackageManager();

        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }
}
