package com.pridalio.android.pushsdk.http;

import org.json.JSONObject;

/**
 * Result of an asynchronous {@link PushRequest}, delivered on the main thread. onResponse gets the
 * server's answer (body null when it was empty); onFailure gets a PushSdk.ERROR_* code.
 */
public interface ResponseListener {
    void onResponse(HttpResponse2.ResponseHeader header, JSONObject body);

    void onFailure(int code, Throwable error);
}
