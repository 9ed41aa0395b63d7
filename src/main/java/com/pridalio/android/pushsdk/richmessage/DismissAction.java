/*
 * Handles the dismiss action by cancelling the notification whose id the action intent carries.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public final class DismissAction implements ActionHandler {

    // region Method definitions

    // Base override method definitions (ActionHandler)
    @Override
    public final void handle(final Context context,
                             final ActionIntent actionIntent) {
        final int notificationId = actionIntent.notificationId;

        // Only that single notification id is cancelled; others stay visible.
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    // endregion
}
