/*
 * Passes text typed into a reply button to the app's registered ReplyActionListener. It reads the
 * RemoteInput result under the key stored as REPLY_INPUT_ID and gets a new listener from
 * ReplyListenerStore. The listener receives the reply with the notification id, the channel and
 * every extra converted to a string.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * '응답' 액션 처리
 */
public final class ReplyActionHandler implements ActionHandler {
    /**
     * API 20, the level that adds android.app.RemoteInput; below it the handler does nothing.
     */
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.KITKAT_WATCH;

    @Override
    public final void handle(Context context, ActionIntent intent) {
        if (Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
            String inputId = intent.getParameter(ActionParameterKey.REPLY_INPUT_ID);
            // Intents without the key, such as those not built for a reply button, are ignored
            // without logging.
            if (inputId != null) {
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                CharSequence reply = results.getCharSequence(inputId);
                if (reply == null) {
                    Logger2.logError("user input in RemoteInput is null");
                } else {
                    ReplyActionListener listener =
                            ReplyListenerStore.InstanceHolder.INSTANCE.createReplyListener(context);
                    if (listener != null) {
                        // Each non-null extra is turned into a string with toString(), including
                        // the fixed button-type and notification-id extras and the action
                        // parameters; null values are dropped.
                        Map<String, String> extras = new HashMap<>();
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            for (String key : bundle.keySet()) {
                                Object value = bundle.get(key);
                                if (value != null) {
                                    extras.put(key, value.toString());
                                }
                            }
                        }
                        listener.onReceive(context, new ReplyActionListener.ReplyActionResult(
                                intent,
                                reply,
                                intent.getNotificationId(),
                                intent.getNotificationChannel(),
                                extras));
                    }
                }
            }
        }
    }
}
