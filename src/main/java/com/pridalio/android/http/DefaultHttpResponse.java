/*
 * Mutable holder for an HTTP status code, status message and body text, filled in through its
 * setters.
 */
package com.pridalio.android.http;

public class DefaultHttpResponse implements HttpResponse {

    private int code;
    private String message;
    private String body;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean isSuccessful() {
        return code == 200;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }
}
