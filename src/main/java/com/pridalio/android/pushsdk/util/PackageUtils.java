/*
 * Answers package-level questions about the host app: its label, its icon, an intent that opens
 * its launcher activity, and whether the app declares a push service extending one of the SDK's
 * listener classes. The service check runs hasReceiver for three push actions in turn. It caches
 * the combined answer in a static field for the life of the process.
 */
package com.pridalio.android.pushsdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.util.List;

public class PackageUtils {
    /**
     * Each action is paired below with the PushSdk listener class its service must extend.
     */
    private final static String GCM_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private final static String FCM_ACTION = "com.google.firebase.MESSAGING_EVENT";
    private final static String TPUSH_ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /**
     * This is null until the first isDefaultReceiverAvailable call. It is not synchronized, so
     * concurrent first calls may each compute the same answer.
     */
    private static Boolean hasDefaultReceiver = null;

    private PackageUtils() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static boolean hasReceiver(Context context, String action, Class<?> listenerClass) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(new Intent(action), 0);
        // Services are matched by action only. One counts when its class, loaded by name, is the
        // listener class or a subclass of it.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;

            try {
                if (listenerClass.isAssignableFrom(Class.forName(serviceInfo.name))) {
                    Logger2.logDebug("Found default receiver : " + serviceInfo.name);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // A declared service whose class cannot be loaded is skipped instead of ending the
                // search.
                continue;
            }
        }

        Logger2.logDebug(String.format("Fail to find default receiver : [%s : %s]",
                                       action, listenerClass.getName()));
        return false;
    }

    public static boolean isDefaultReceiverAvailable(Context context) {
        if (hasDefaultReceiver == null) {
            // Because of short-circuiting, the FCM and XG lookups run only when the earlier ones
            // find nothing. A false result is cached as well.
            hasDefaultReceiver = hasGcmReceiver(context)
                    || hasFcmReceiver(context)
                    || hasXgReceiver(context);
        }
        return hasDefaultReceiver;
    }

    public static PendingIntent createLaunchPendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras. FLAG_IMMUTABLE stops the sender's receiver from altering it.
        return PendingIntent.getActivity(context, 0, createLaunchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Intent createLaunchIntent(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        Intent resultIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // Flags are added to a copy, not to the intent the package manager returned. An app without
        // a launcher activity gets an intent that opens nothing.
        resultIntent = resultIntent == null ? new Intent() : new Intent(resultIntent);
        // SINGLE_TOP with CLEAR_TOP brings a running instance of the launcher activity forward and
        // clears the activities above it, instead of starting another.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return resultIntent;
    }

    private static boolean hasGcmReceiver(Context context) {
        return hasReceiver(context, GCM_ACTION, PushSdk.GcmListener.class);
    }

    private static boolean hasFcmReceiver(Context context) {
        return hasReceiver(context, FCM_ACTION, PushSdk.FcmListener.class);
    }

    private static boolean hasXgReceiver(Context context) {
        return hasReceiver(context, TPUSH_ACTION, PushSdk.XgListener.class);
    }

    public static int getDefaultIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Zero means no icon is set on the application element. It is logged but still
            // returned, just as zero is returned when the lookup fails.
            if (appInfo.icon == 0) {
                Logger2.logError("getDefaultIcon,invalid icon(icon must be set in <application> of AndroidManifest.xml)!");
            }
            return appInfo.icon;
        } catch (Exception e) {
            Logger2.logException("getDefaultIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }
}
