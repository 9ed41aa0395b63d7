package com.pridalio.android.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Static helpers that describe the running app only, since every lookup uses the package name of
 * the given context.
 */
public final class ApplicationInfo {
    private ApplicationInfo() {
    }

    /**
     * 앱의 패키지 이름을 리턴
     *
     * @param context 컨텍스트
     * @return 앱의 패키지 이름
     */
    public static String getPackageName(final Context context) {
        return context.getPackageName();
    }

    /**
     * 앱의 레이블 이름 리턴
     *
     * @param context 컨텍스트
     * @return 앱의 레이블 이름
     */
    public static String getLabel(final Context context) {
        String label = null;

        android.content.pm.ApplicationInfo applicationInfo = findApplicationInfo(context);
        if (applicationInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            label = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        }

        // Null when the application info lookup failed.
        return label;
    }

    /**
     * 앱의 버전 이름 리턴
     *
     * @param context 컨텍스트
     * @return 앱의 버전 이름
     */
    public static String getVersionName(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        // Null when the package lookup failed, so callers must handle a missing version name.
        return (packageInfo == null) ? null : packageInfo.versionName;
    }

    /**
     * 현재 앱 패키지의 정보 리턴
     *
     * @param context 컨텍스트
     * @return 현재 앱 패키지의 정보
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static PackageInfo getPackageInfo(final Context context) {
        final String packageName = getPackageName(context);
        PackageInfo packageInfo = null;

        try {
            // GET_SIGNATURES makes the returned PackageInfo include signature data, and the
            // SuppressLint above silences the lint warning for that flag. If the name is not
            // found, the stack trace is printed and null is returned.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    private static android.content.pm.ApplicationInfo findApplicationInfo(Context context) {
        String packageName = getPackageName(context);
        android.content.pm.ApplicationInfo applicationInfo = null;

        try {
            PackageManager manager = context.getPackageManager();
            applicationInfo = manager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationInfo;
    }
}
