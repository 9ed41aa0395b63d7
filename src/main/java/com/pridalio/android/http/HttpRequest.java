package com.pridalio.android.http;

/**
 * The same request as the IAP library's, under this package's name: one type for both, so one
 * HttpClient serves them.
 */
public interface HttpRequest extends com.pridalio.android.iap.http.HttpRequest {
}
