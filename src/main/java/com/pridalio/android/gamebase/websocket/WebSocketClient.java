package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket에 대한 연결과 요청, 연결 종료를 관리한다.
 */
public class WebSocketClient {
    private static final String TAG = WebSocketClient.class.getSimpleName();
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();
    /**
     * Connect timeout passed to every WebSocket.connect call, 5000 ms = 5 s.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 5000L;

    private final String mUri;
    private final com.pridalio.android.gamebase.base.websocket.WebSocket mWebSocket;
    private final com.pridalio.android.gamebase.base.websocket.WebSocket.WebSocketListener mWebSocketListener;

    /**
     * pending 됐던 요청 작업.
     * 이 작업은 socket이 연결된 이후 실행되어야 한다.
     */
    private WebSocketConnectCallback mConnectCallback;
    private final ExecutorService mExecutorService;
    /**
     * 연결 과정에서 중복 연결이나 연결 전 불필요한 요청을 막기 위한 Semaphore.
     */
    private final Semaphore mConnectionSemaphore;
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks;
    private final Object mLock;

    /**
     * {@link WebSocketClient} 생성자.
     */
    private WebSocketClient(String uri, WebSocket webSocket) {
        this.mWebSocketListener = new WebSocketListenerImpl();
        // A single thread runs connect and send tasks one at a time, in submission order.
        this.mExecutorService = Executors.newSingleThreadExecutor();
        this.mRequestCallbacks = new ConcurrentHashMap<>();
        // One permit, taken at the start of a connect attempt and given back in onConnected or
        // onError. A second attempt blocks the executor thread until the first resolves.
        this.mConnectionSemaphore = new Semaphore(1);
        this.mLock = new Object();

        this.mUri = uri;
        this.mWebSocket = webSocket;
        this.mWebSocket.setListener(mWebSocketListener);
    }

    /**
     * WebSocket에 연결한다.
     */
    public void connect(final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // 연결 중복 방지를 위해 Semaphore를 설정한다.
                try {
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Already connected: complete at once and give back the permit, since no listener
                // event will release it.
                if (isConnected()) {
                    Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }

                    mConnectionSemaphore.release();
                    return;
                }

                synchronized (mLock) {
                    // Stored under the same lock that onConnected and onError take, so they see
                    // this callback.
                    mConnectCallback = callback;
                    mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                }
            }
        });
    }

    /**
     * WebSocket 연결을 종료한다.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        synchronized (mLock) {
            mWebSocket.disconnect();
        }
    }

    /**
     * WebSocket 연결 상태를 반환한다.
     *
     * @return Socket 연결 상태, connect일 경우 true, 아닐 경우 false.
     */
    public boolean isConnected() {
        synchronized (mLock) {
            return mWebSocket.isConnected();
        }
    }

    /**
     * web socket을 통해 요청 정보를 전달한다.
     * 전달 내용은 아래와 같다.
     * <ul>
     * <li>TransactionId - unique한 ID, 응답을 받은 후 올바르게 처리되었는지 확인하기 위함</li>
     * <li>parameters - api에 따라 필요한 parameter</li>
     * <li>headers - api 요청에 따라 필요한 header, transactionId가 자동으로 추가되어 전달된다.</li>
     * <li>payload - 필요한 body-content(JSON 문자열로 전달된다.)</li>
     * </ul>
     * 이때 호출되는 callback은 web socket연결이 끊기거나 응답을 받은 때 호출된다.
     *
     * @param request  요청 정보
     * @param callback 결과를 받을 callback
     */
    public void send(WebSocketRequest request, WebSocketRequestCallback callback) {
        Logger.d(TAG, "send()");
        // Registered before sending so a fast response can find it. It is removed when the
        // response arrives or when the socket errors or disconnects.
        mRequestCallbacks.put(request.getTransactionId(), callback);

        final Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        final Map<String, Object> payload = request.getPayload();

        // getHeaders returns the request's own map, so the transaction id header is also added to
        // the request.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are left out of the message.
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", request.getApiId());
            jsonObject.putOpt("version", request.getApiVersion());
            jsonObject.putOpt("appId", request.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            // Unlike parameters and headers, the payload is sent as a JSON string rather than a
            // nested object.
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            send(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * web socket을 통해 text를 전달한다.
     * 연결되어 있지 않으면 먼저 연결한다.
     * 이때 callback은 연결에 실패한 경우 호출된다.
     *
     * @param text     전송할 String
     * @param callback 결과를 받을 callback
     */
    public void send(final String text, final WebSocketRequestCallback callback) {
        Logger.d(TAG, "send(" + text + ")");

        // connect() queues another task, so the text goes out after earlier queued work. The
        // callback here is used only on connect failure; a response resolves it later by
        // transaction id.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, GamebaseException exception) {
                        // 연결에 성공한 경우 전송한다.
                        if (exception == null) {
                            synchronized (mLock) {
                                mWebSocket.send(text);
                            }
                        } else {
                            // 연결에 성공하지 못한 경우, 처리한다.
                            // Registered callbacks are completed by notifyDisconnectedAllRequests.
                            if (callback != null && !mRequestCallbacks.containsValue(callback)) {
                                callback.onCompleted(webSocket, null, exception);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * SocketTimeoutException maps to code 101. Any other exception, including null, maps to 110.
     */
    private static GamebaseException newErrorBySocketException(String domain, Exception exception) {
        return exception == null || !(exception instanceof SocketTimeoutException) ?
                GamebaseError.newError(domain, GamebaseError.SOCKET_ERROR, exception) :
                GamebaseError.newError(domain, GamebaseError.SOCKET_RESPONSE_TIMEOUT, exception);
    }

    private void notifyDisconnectedAllRequests(Exception exception) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());
        // Removing per id makes each callback fire at most once, even if a response for that id
        // arrives during this loop.
        for (String transactionId : mRequestCallbacks.keySet()) {
            WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
            if (callback != null) {
                final GamebaseException gamebaseException = newErrorBySocketException(DOMAIN, exception);
                callback.onCompleted(mWebSocket, null, gamebaseException);
            }
        }
    }

    /**
     * WebSocket 객체를 반환한다.
     *
     * @return {@link WebSocket}
     */
    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

    /**
     * WebSocketClient에서 연결을 담당하는 WebSocket에 대한 Callback을 처리한다.
     */
    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {

        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onConnected");

            synchronized (mLock) {
                // The permit is released only when a connect attempt is pending, so it is given
                // back once per attempt.
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, null);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onDisconnected(" + code + ") reason: " + reason);

            // A disconnect fails every in-flight request. A pending connect callback is not
            // touched here.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onMessage(" + message + ")");

            try {
                final WebSocketResponse response = new WebSocketResponse(message);
                // Server pushes go to GamebaseWebSocket. Other messages are matched to a request
                // by transaction id.
                if (response.isServerPush()) {
                    onReceiveServerPush(webSocket, response);
                } else {
                    onReceiveClientEvent(webSocket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void onReceiveServerPush(WebSocket webSocket, WebSocketResponse response) {
            GamebaseWebSocket.getInstance().receiveServerPush(response);
        }

        private void onReceiveClientEvent(WebSocket webSocket, WebSocketResponse response) {
            final String transactionId = response.getTransactionId();
            // Responses with a missing or unknown transaction id are logged and dropped.
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
            } else if (!mRequestCallbacks.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
            } else {
                WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
                if (callback != null) {
                    callback.onCompleted(webSocket, response, null);
                }
            }
        }

        @Override
        public void onError(WebSocket webSocket, Exception exception) {
            // 연결에 실패한 경우에 대한 처리
            if (exception != null) {
                String message = exception.getMessage();
                Logger.e(TAG, "WebSocket Error is occured." + "(message: " + message + ")");
            }

            // A failed connect is reported to the pending callback, and the permit is released so
            // a later connect can try again.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    final GamebaseException gamebaseException = newErrorBySocketException(DOMAIN, exception);
                    mConnectCallback.onCompleted(webSocket, gamebaseException);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

            notifyDisconnectedAllRequests(exception);
        }
    }

    /**
     * {@link WebSocketClient} 객체를 생성한다.
     */
    public static final class Builder {
        String mUri;
        WebSocket mWebSocket;

        /**
         * WebSocket 통신을 위한 uri{@link WebSocket#connect(String, long)}를 설정한다.
         *
         * @param uri The URI to construct a {@link WebSocketClient}. Never nullable value.
         * @return This builder instance
         */
        public Builder setUri(String uri) {
            mUri = uri;

            return this;
        }

        /**
         * WebSocketClient를 위한 사용자 WebSocket 구현체{@link com.pridalio.android.gamebase.base.websocket.WebSocket}을 설정한다.<br>
         * 기본 구현체를 사용할 경우 설정하지 않는다.
         *
         * @param webSocket The {@link com.pridalio.android.gamebase.base.websocket.WebSocket} to construct a {@link WebSocketClient}.
         * @return This builder instance
         */
        public Builder setWebSocket(WebSocket webSocket) {
            mWebSocket = webSocket;

            return this;
        }

        /**
         * 설정된 요소들을 바탕으로 {@link WebSocketClient} 객체를 생성한다.
         *
         * @return This constructed {@link WebSocketClient} instance
         */
        public WebSocketClient build() {
            // OkHttpWebSocket is the default when no WebSocket is set.
            if (mWebSocket == null) {
                mWebSocket = new OkHttpWebSocket();
            }

            return new WebSocketClient(mUri, mWebSocket);
        }
    }

}
