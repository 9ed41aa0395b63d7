package com.pridalio.android.http;

/**
 * An HTTP response: status code, status message and body, filled in after the call.
 */
public interface HttpResponse {
    int getCode();

    void setCode(int code);

    String getMessage();

    void setMessage(String message);

    boolean isSuccessful();

    String getBody();

    void setBody(String body);
}
