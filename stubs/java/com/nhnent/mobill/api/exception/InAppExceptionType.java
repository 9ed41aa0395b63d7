/*
 * Stand-in for the closed billing library's error types: each has a distinct, non-zero code and a
 * message.
 */
package com.nhnent.mobill.api.exception;

/**
 * Error kinds, each with a code from 101 to 115 and a message; NEIAP appends a detail to the
 * message, and getMessageWithMarketId adds the market in parentheses.
 */
public enum InAppExceptionType {
    UNSUPPORTED_MARKET(101, "This market is not supported."),
    AUTHORIZATION_ERROR(102, "Authorization failed."),
    INAPP_INITIALIZED_ERROR(103, "In-app purchase is not initialized."),
    INAPP_IN_PROGRESS_ERROR(104, "Another purchase is in progress."),
    INAPP_DEVELOPER_ERROR(105, "Invalid arguments were given to the API."),
    INAPP_PURCHASE_ERROR(106, "The purchase failed."),
    INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT(107, "The item was purchased by another account."),
    INAPP_VERIFY_SIGNATURE_ERROR(108, "The purchase signature could not be verified."),
    INAPP_CONSUME_ERROR(109, "The purchase could not be consumed."),
    INAPP_ONESTORE_NEED_LOGIN(110, "The store needs a login."),
    INAPP_ONESTORE_NEED_UPDATE(111, "The store's billing service must be installed or updated."),
    INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(112, "Not enough cash."),
    MOBILL_RESPONSE_ON_FAILED(113, "The payment server answered with a failure."),
    USER_CANCEL(114, "The user canceled."),
    FORCED_TERMINATION_ERROR(115, "The purchase screen was closed before the purchase finished.");

    private final int errorCode;
    private final String message;

    InAppExceptionType(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageWithMarketId(String marketId) {
        return message + " (market: " + marketId + ")";
    }
}
