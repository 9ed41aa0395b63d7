package com.pridalio.android.iap.exception;

/**
 * A failed in-app purchase request: the error code and its message.
 */
public class InAppPurchaseException extends Exception {

    private final int errorCode;

    public InAppPurchaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
