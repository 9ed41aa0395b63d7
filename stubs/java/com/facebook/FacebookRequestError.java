/*
 * Stand-in for the Facebook SDK: the error of a Graph request.
 */
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    FacebookRequestError(String message) {
        exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }
}
