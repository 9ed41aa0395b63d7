/*
 * Launches the app's own launcher activity, then cancels the notification whose id the action
 * intent carries, so the notification goes away once its button is tapped.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * '앱열기' 액션 처리
 */
public final class OpenAppHandler implements ActionHandler {
    @Override
    public final void handle(Context context, ActionIntent intent) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
    }
}
