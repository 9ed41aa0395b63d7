package com.pridalio.android.iap.http;

/**
 * The SDK's HTTP response under the in-app purchase library's {@link HttpResponse} type.
 */
public class DefaultHttpResponse extends com.pridalio.android.http.DefaultHttpResponse implements HttpResponse {

    @Override
    public boolean isSuccess() {
        return isSuccessful();
    }
}
