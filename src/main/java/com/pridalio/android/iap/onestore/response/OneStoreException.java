/*
 * An exception carrying one store result: its message is that result's text, and getErrorInfo
 * gives the constant back for the listener's onError.
 */
package com.pridalio.android.iap.onestore.response;

/**
 * The store answered with a failure.
 */
public class OneStoreException extends Exception {

    private final ErrorInfo errorInfo;

    public OneStoreException(ErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
