/*
 * Stand-in for the closed billing library's store result: a response code and its message.
 */
package com.nhnent.mobill.api.google.service;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
