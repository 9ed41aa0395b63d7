package com.pridalio.android.http;

/**
 * An HTTP response: status code, status message and body, filled in after the call. It is the
 * IAP library's response under this package's name, where success is read as isSuccessful().
 */
public interface HttpResponse extends com.pridalio.android.iap.http.HttpResponse {
    boolean isSuccessful();

    @Override
    default boolean isSuccess() {
        return isSuccessful();
    }
}
