/*
 * Mutable holder for a response's status code, message and body, with setters for whoever fills it
 * in.
 */
package com.pridalio.android.iap.http;

public interface HttpResponse {
    int getCode();
    String getMessage();
    String getBody();
    boolean isSuccess();

    void setCode(int code);
    void setMessage(String message);
    void setBody(String body);
}
