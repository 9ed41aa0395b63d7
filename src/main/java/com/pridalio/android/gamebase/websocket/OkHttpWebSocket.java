/*
 * Adapts OkHttp's WebSocket to the SDK's WebSocket interface: connect builds a fresh client and
 * starts the handshake, and the inner listener turns OkHttp callbacks into calls on the registered
 * WebSocketListener while tracking whether the socket is open. send and disconnect go straight to
 * the socket made by the latest connect, so connect must run first.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import com.pridalio.android.gamebase.base.websocket.WebSocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

/**
 * The WebSocket which uses okHttp 3.
 */
class OkHttpWebSocket implements WebSocket {
    private static final String TAG = OkHttpWebSocket.class.getSimpleName();
    /**
     * 1000 is the WebSocket normal-closure status code.
     */
    private static final int NORMAL_CLOSE_STATUS = 1000;
    /**
     * Zero disables OkHttp's read and write timeouts, so an idle open socket is not dropped for
     * silence.
     */
    private final long readTimeout = 0;
    private final long writeTimeout = 0;
    private WebSocketListener mListener;
    private okhttp3.WebSocket mWebSocket;
    private boolean mIsConnected;

    @Override
    public void connect(String uri, long connectionTimeoutMillis) {
        Log.d(TAG, "connect()");

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        final Request request = new Request.Builder().url(uri).build();

        mWebSocket = client.newWebSocket(request, new WebSocketListenerImpl());

        // Shutting down the client's dispatcher executor lets the already queued handshake run but
        // takes no new work, so this per-connect client's threads can end once they are done.
        client.dispatcher().executorService().shutdown();

        // The flag turns true only in onOpen.
        mIsConnected = false;
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");
        mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(String text) {
        Log.d(TAG, "send()");
        mWebSocket.send(text);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        this.mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);
            mIsConnected = true;

            // The listener is optional; without one, events are only logged.
            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");

            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            // WebSocket에서 전달하는 메시지를 Text로 한정한다.
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");
            // Only onClosed and onFailure clear the flag; onClosing leaves it set while the close
            // handshake runs.
            mIsConnected = false;

            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            Log.e(TAG, Log.getStackTraceString(t));
            mIsConnected = false;

            if (mListener != null) {
                // Throwables that are not Exceptions, such as Errors, are wrapped in an Exception
                // that keeps only their message.
                mListener.onError(OkHttpWebSocket.this, t instanceof Exception ? (Exception) t : new Exception(t.getMessage()));
            }
        }
    }

}
