/*
 * Runs each HttpConnection on the shared worker pool, then posts the outcome to the main thread.
 * There the listener gets either the response header and JSON, or an error code with its cause.
 */
package com.pridalio.android.pushsdk.http;

import com.pridalio.android.pushsdk.concurrent.ExecutorHolder;
import com.pridalio.android.pushsdk.concurrent.MainThreadPoster;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An asynchronous request to the push servers: it runs on the shared worker pool and reports on
 * the main thread.
 */
public final class PushRequest {
    public final String url;
    public final int timeoutMillis;

    public PushRequest(String url, TimeUnit unit, double timeout) {
        this.url = url;
        // Milliseconds per unit times the timeout, truncated to int: SECONDS with 1.5 gives 1000 ×
        // 1.5 = 1500 ms.
        this.timeoutMillis = (int) (unit.toMillis(1) * timeout);
    }

    public void sendAsync(ResponseListener listener) {
        send(HttpConnection.create(url, timeoutMillis), listener);
    }

    public void sendAsyncWithBody(JSONObject body, ResponseListener listener) {
        send(HttpConnection.createWithBody(url, body, timeoutMillis), listener);
    }

    public void sendAsyncWithBody(JSONArray body, ResponseListener listener) {
        send(HttpConnection.createWithBody(url, body, timeoutMillis), listener);
    }

    private static void send(final HttpConnection connection, final ResponseListener listener) {
        ExecutorHolder.Holder.INSTANCE.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse2 response = connection.execute();
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        // onResponse only means a reply was read without error; the listener still
                        // has to check the header's successful flag.
                        if (response.isSuccess()) {
                            listener.onResponse(response.getHeader(), response.json);
                        } else {
                            listener.onFailure(HttpConnection.errorCode(response.error), response.error);
                        }
                    }
                });
            }
        });
    }
}
