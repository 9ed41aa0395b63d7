/*
 * Opens the URL carried in a button's ActionIntent, then cancels its notification. Broadcast
 * receivers that match a VIEW intent for the URL take priority over activities.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.Logger2;

import java.util.List;

/**
 * 'URL 열기' 액션 처리
 */
public final class UrlActionHandler implements ActionHandler {
    private static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        return pm.queryBroadcastReceivers(intent, 0);
    }

    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    @Override
    public final void handle(Context context, ActionIntent intent) {
        String url = intent.getParameter(ActionParameterKey.URL);
        if (!TextUtils.isEmpty(url)) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed to start an activity from a context that is not an Activity, such as a
            // broadcast receiver.
            urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> receivers = queryReceivers(context, urlIntent);
            List<ResolveInfo> infos = queryActivities(context, urlIntent);
            // When any receiver matches, no activity is started, even if one also matches.
            if (receivers.size() > 0) {
                for (ResolveInfo ri : receivers) {
                    try {
                        // The same ActionIntent is retargeted and sent to each receiver in turn,
                        // keeping its extras but with the URL as its data; receivers whose class
                        // Class.forName cannot load are skipped.
                        context.sendBroadcast(
                                intent
                                        .setClass(context, Class.forName(ri.activityInfo.name))
                                        .setData(Uri.parse(url))
                        );
                    } catch (ClassNotFoundException e) {
                    }
                }
            } else if (infos.size() > 0) {
                context.startActivity(urlIntent);
            } else {
                Logger2.logError("URL[" + url + "] cannot open activity or receiver");
            }
            // Runs for any non-empty URL, even when nothing could open it; an empty or missing URL
            // leaves the notification in place.
            NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
        }
    }
}
