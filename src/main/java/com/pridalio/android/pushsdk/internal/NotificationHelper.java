/*
 * Each public method turns one provider's payload into a ToastPushMessage and calls show with the
 * provider's name (GCM, TENCENT or ADM). show uses that name both to load the saved registration
 * and to tag the converter. It stops with a log line when the message is null or no registration
 * was saved, creates the channel when needed, and posts from the converter's callback under the id
 * the converter supplies. Only the GCM path passes an extender, which sets the tap intent.
 */
package com.pridalio.android.pushsdk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.pushsdk.NotificationConverter;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.ToastPushMessage;
import com.pridalio.android.pushsdk.util.PackageUtils;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Shows the SDK's own notification for a received push: the message becomes a ToastPushMessage,
 * NotificationConverter builds the notification on the channel named by the app key registered
 * with the provider, and it is posted when ready.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    /**
     * A GCM/FCM push; tapping it opens the app with the receipt extras, so the app reports OPENED.
     */
    public static void showOpenedNotification(final Context context, final Bundle extras) {
        show(context, "GCM", ToastPushMessage.fromBundle(extras), new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // The request code comes from the low 32 bits of System.nanoTime, so each
                // notification usually gets its own PendingIntent; with a shared code,
                // FLAG_UPDATE_CURRENT would replace the extras of an earlier notification still on
                // screen.
                return builder.setContentIntent(PendingIntent.getActivity(context, (int) System.nanoTime(),
                        PushAnalytics.newIntentForOpenedEvent(PackageUtils.createLaunchIntent(context), extras),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        });
    }

    public static void showXgNotification(Context context, XGPushTextMessage message) {
        show(context, "TENCENT", ToastPushMessage.fromXGPushTextMessage(message), null);
    }

    /**
     * An ADM push; tapping it opens the app.
     */
    public static void showDefaultNotification(Context context, Bundle extras) {
        show(context, "ADM", ToastPushMessage.fromBundle(extras), null);
    }

    private static void show(Context context, String provider, ToastPushMessage message,
                             NotificationCompat.Extender extender) {
        if (message == null) {
            Logger2.logWarning("notification,no title or body");
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The singleton reader has no context of its own and must get one before loadParams; the
        // application context is stored rather than the caller's.
        PushPreferences preferences = PushPreferences.Holder.INSTANCE;
        preferences.context = appContext;
        PushParams params = preferences.loadParams(provider);
        // Nothing is shown without a saved registration for this provider, since the channel id
        // comes from its app key.
        if (params == null) {
            Logger2.logError("notification,nothing registered with " + provider);
            return;
        }
        createChannel(appContext, params.getAppKey());
        NotificationConverter converter = new NotificationConverter(appContext, provider, message);
        if (extender != null) {
            converter.addExtender(extender);
        }
        converter.convert(appContext, new NotificationConverter.ConvertCallback() {
            @Override
            public void onConvert(int notificationId, Notification notification) {
                NotificationManagerCompat.from(appContext).notify(notificationId, notification);
            }
        });
    }

    private static void createChannel(Context context, String channelId) {
        // Notification channels exist only from API 26, so older versions post without one; an
        // existing channel is left untouched.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        PackageUtils.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
