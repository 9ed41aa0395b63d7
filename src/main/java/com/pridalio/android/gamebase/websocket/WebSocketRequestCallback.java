/*
 * Callback interface receiving the socket, parsed WebSocketResponse and a GamebaseException once a
 * WebSocket request completes.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

public interface WebSocketRequestCallback {

    void onCompleted(final WebSocket webSocket, final WebSocketResponse response, GamebaseException exception);

}
