/*
 * Chooses the handler for a server push by its type: kickout types get a KickoutEventHandler, and
 * every other type gets a handler that only logs a warning and resolves the listener at once.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory {
    public static final String TAG = ServerPushEventHandlerFactory.class.getSimpleName();

    public ServerPushEventHandler create(final ServerPushData serverPushData) {
        final String serverPushType = serverPushData.type;
        ServerPushEventHandler handler;
        // Compared case-insensitively, so "APPKICKOUT" also matches; a null type throws a
        // NullPointerException here.
        if (serverPushType.equalsIgnoreCase("appKickout") || serverPushType.equalsIgnoreCase("transferKickout")) {
            handler = new KickoutEventHandler(serverPushData);
        } else {
            handler = new ServerPushEventHandler(serverPushData) {
                @Override
                public void onReceive(OnServerPushEventHandlerFinishedListener listener) {
                    Logger.w(TAG, "The ServerPushType(" + serverPushType + ") is not defined internally. Therefore, there is nothing to do.");
                    // The listener is optional; when one is given it still receives the event
                    // message, so the caller's flow completes.
                    if (listener != null) {
                        listener.onFinished(makeServerPushEventMessage());
                    }
                }
            };
        }

        return handler;
    }
}
