/*
 * Singleton wrapper around one WebSocketClient. initialize must run before connect, request or
 * disconnect, because they use mClient and the scheduler it stores. request sends through the
 * client and races the reply against a timer on that scheduler. A per-attempt flag lets only the
 * first of the two finish the attempt. Connect results, replies, timeouts and server pushes are
 * all reposted to the main looper.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's one connection to the Gamebase gateway, over WebSocketClient. A request that fails on
 * the socket is sent again while its retry count lasts; one that gets no answer in time fails with
 * 101. Results and server pushes are delivered on the main thread.
 */
public final class GamebaseWebSocket {
    private static final String TAG = GamebaseWebSocket.class.getSimpleName();
    private static final String DOMAIN = GamebaseWebSocket.class.getCanonicalName();
    /**
     * 10,000 ms per attempt; every retry starts a timer of its own.
     */
    static final long RESPONSE_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread the
     * socket answered on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;
    private String mServerUrl;
    private ScheduledExecutorService mScheduledThreadPool;

    private GamebaseWebSocket() {
    }

    public static GamebaseWebSocket getInstance() {
        return Singleton.INSTANCE;
    }

    /** Builds the client for the URL; a later call with the same URL keeps the live connection. */
    public synchronized void initialize(String serverUrl, ScheduledExecutorService scheduledThreadPool) {
        Logger.d(TAG, "initialize(" + serverUrl + ")");
        // Stored even when the URL is unchanged, so timeouts use the latest executor.
        mScheduledThreadPool = scheduledThreadPool;
        // Same URL: returning early keeps the existing client and its connection.
        if (mClient != null && serverUrl.equals(mServerUrl)) {
            return;
        }
        if (mClient != null) {
            // A different URL disconnects the old client before it is replaced.
            disconnect();
        }
        mServerUrl = serverUrl;
        mClient = new WebSocketClient.Builder().setUri(serverUrl).build();
    }

    public void connect(final WebSocketConnectCallback callback) {
        mClient.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(final WebSocket webSocket, final GamebaseException exception) {
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(webSocket, exception);
                        }
                    });
                }
            }
        });
    }

    public void disconnect() {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public void request(final WebSocketRequest request, final WebSocketRequestCallback callback) {
        // One flag per attempt, shared by the reply callback and the timeout task; compareAndSet
        // lets exactly one of them act.
        final AtomicBoolean done = new AtomicBoolean(false);
        mClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                // A retry is a fresh call to request with the same request object, so it gets its
                // own flag and timer. The decremented count lives on that object, so the chain
                // ends once isNeedRetry returns false.
                if (exception != null && request.isNeedRetry()) {
                    request.decreaseRetryCount();
                    Logger.d(TAG, "Retry " + request.getApiId() + " (" + request.getRetryCount() + " left)");
                    request(request, callback);
                    return;
                }
                deliver(callback, webSocket, response, exception);
            }
        });
        // The timer is not cancelled when a reply comes; it then finds the flag set and does
        // nothing.
        mScheduledThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                if (done.compareAndSet(false, true)) {
                    Logger.w(TAG, "No response to " + request.getApiId());
                    // Timeouts are not retried; the callback gets a null response and the
                    // SOCKET_RESPONSE_TIMEOUT error.
                    deliver(callback, mClient.getWebSocket(), null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT));
                }
            }
        }, RESPONSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void deliver(final WebSocketRequestCallback callback, final WebSocket webSocket,
                         final WebSocketResponse response, final GamebaseException exception) {
        // With a null callback the result is dropped.
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(webSocket, response, exception);
                }
            });
        }
    }

    /** A frame the server sent on its own: handed to the server push listeners. */
    public void receiveServerPush(WebSocketResponse response) {
        // The push data is built on the calling thread; only the hand-off to the push manager
        // moves to the main thread, so queueing and handling run there.
        final ServerPushData data = new ServerPushData.Builder(response.getServerPushType(),
                response.getServerPushStamp(), response.getServerPushVersion(), response.getResponseData())
                .isDisconnect(response.isServerPushDisconnect())
                .isStopHeartbeat(response.isServerPushStopHeartbeat())
                .isPopup(response.isServerPushPopup())
                .isLogout(response.isServerPushLogout())
                .popupMap(response.getPopup())
                .build();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                GamebaseServerPushEventManager.getInstance().onServerPush(data);
            }
        });
    }

    private static class Singleton {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }
}
