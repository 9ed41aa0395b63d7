package com.pridalio.android.logger.api;

/**
 * Exception for Logging API.
 */
public class LoggingException extends Exception {

    private static final long serialVersionUID = -2188994403873386696L;

    /**
     * Kept so callers can read the code and message through getResult after catching.
     */
    private final ApiResult mResult;

    /**
     * Create an exception with a code and a message.
     *
     * @param code result code
     * @param message result message
     */
    public LoggingException(int code, String message) {
        this(new ApiResult(code, message));
    }

    /**
     * Create an exception with a code, a message and the cause.
     *
     * @param code result code
     * @param message result message
     * @param cause cause
     */
    LoggingException(int code, String message, Throwable cause) {
        this(new ApiResult(code, message), cause);
    }

    /**
     * Create an exception with a result object.
     *
     * @param result result object
     */
    LoggingException(ApiResult result) {
        // No cause is attached here.
        this(result, null);
    }

    /**
     * Create an exception with the result object and the cause.
     *
     * @param result result object
     * @param cause cause
     */
    LoggingException(ApiResult result, Throwable cause) {
        // The exception message is taken from the result, so result must not be null.
        super(result.getMessage(), cause);

        mResult = result;
    }

    /**
     * Get the result.
     *
     * @return instance of {@link ApiResult}
     */
    public ApiResult getResult() {
        return mResult;
    }

}
