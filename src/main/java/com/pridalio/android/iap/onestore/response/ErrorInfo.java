/*
 * Each constant pairs one store code with a message; BillingHelper looks raw codes up through
 * fromCode, and OneStoreException carries a constant back to listeners.
 */
package com.pridalio.android.iap.onestore.response;

/**
 * The store's response codes.
 */
public enum ErrorInfo {
    RESULT_OK(0, "Success."),
    RESULT_USER_CANCELED(1, "The user canceled."),
    RESULT_SERVICE_UNAVAILABLE(2, "The store's billing service is unavailable."),
    RESULT_ERROR(6, "The store refused the request."),
    RESULT_NEED_LOGIN(10, "The store needs a login."),
    RESULT_NEED_UPDATE(11, "The store's billing service must be installed or updated."),
    RESULT_SECURITY_ERROR(12, "The request failed the store's security check."),
    /**
     * Not a code from the store: the library uses it when the store's JSON cannot be parsed.
     */
    IAP_ERROR_DATA_PARSING(1002, "The store's answer could not be read.");

    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Every constant except RESULT_OK counts as a failure, RESULT_USER_CANCELED included.
     */
    public boolean isFailure() {
        return this != RESULT_OK;
    }

    /**
     * A code the store did not define reads as RESULT_ERROR.
     */
    public static ErrorInfo fromCode(int code) {
        // A linear search over the constants in which the first match wins, so the codes must stay
        // unique.
        for (ErrorInfo errorInfo : values()) {
            if (errorInfo.code == code) {
                return errorInfo;
            }
        }
        return RESULT_ERROR;
    }
}
