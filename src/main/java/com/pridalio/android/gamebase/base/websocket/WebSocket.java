/*
 * Declares one socket's contract: connect with a URI and timeout in milliseconds, send text, check
 * or drop the connection, and report its events to the listener given through setListener.
 */
package com.pridalio.android.gamebase.base.websocket;

/**
 * One WebSocket connection, as WebSocketClient drives it (see websocket/OkHttpWebSocket).
 */
public interface WebSocket {
    void connect(String uri, long connectionTimeoutMillis);

    void disconnect();

    boolean isConnected();

    void send(String text);

    void setListener(WebSocketListener listener);

    String getTag();

    /**
     * Each callback passes back the socket it came from, so one listener can serve several sockets
     * and tell them apart.
     */
    interface WebSocketListener {
        void onConnected(WebSocket webSocket);

        void onDisconnected(WebSocket webSocket, int code, String reason);

        void onMessage(WebSocket webSocket, String message);

        void onError(WebSocket webSocket, Exception exception);
    }
}
