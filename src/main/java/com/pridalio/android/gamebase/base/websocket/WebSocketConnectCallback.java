package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Outcome of a connect: exception is null when the socket is open.
 */
public interface WebSocketConnectCallback {
    void onCompleted(WebSocket webSocket, GamebaseException exception);
}
