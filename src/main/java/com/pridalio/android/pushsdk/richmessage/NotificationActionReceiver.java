/*
 * Receives broadcasts from notification action buttons, rebuilds the action from the intent and
 * passes it to the handler for the button type. Each broadcast gets a new handler instance, so no
 * state is kept between taps.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.pushsdk.internal.Logger2;

public class NotificationActionReceiver extends BroadcastReceiver {

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public NotificationActionReceiver() {
        super();
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (BroadcastReceiver)
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null result means the intent could not be read as an action; it is logged and ignored.
        final ActionIntent actionIntent = ActionIntent.fromIntent(intent);
        if (actionIntent == null) {
            Logger2.logWarning("Intent for Notification.Action is invalid : " + intent);

            return;
        }

        ActionHandler handler = null;

        // UNKNOWN, or any type without a case here, falls to default and leaves handler null, so
        // the tap does nothing.
        switch (actionIntent.buttonType) {
            case REPLY:
                handler = new ReplyActionHandler();

                break;
            case OPEN_APP:
                handler = new OpenAppHandler();

                break;
            case OPEN_URL:
                handler = new UrlActionHandler();

                break;
            case DISMISS:
                handler = new DismissAction();

                break;
            default:
                break;
        }

        // Only reached with a handler for one of the four known button types.
        if (handler != null) {
            handler.handle(context, actionIntent);
        }
    }

    // endregion
}
