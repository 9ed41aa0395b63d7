/*
 * Builds IapResult errors, folding an optional detail code and detail message into the main
 * message.
 */
package com.pridalio.android.iap.util;

import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.onestore.response.ErrorInfo;

import java.util.Locale;

public class ErrorFactory {
    private ErrorFactory() {
    }

    public static IapResult createError(int code, String message) {
        return new IapResult(code, message);
    }

    public static IapResult createError(int code, String message, int detailCode, String detailMessage) {
        // Example: message "Purchase failed", detailCode 3 and detailMessage "timeout" give
        // "Purchase failed (3:timeout)"; %d is formatted with the default locale.
        return createError(code, String.format(Locale.getDefault(), "%s (%d:%s)", message, detailCode, detailMessage));
    }

    /**
     * errorInfo must not be null; its code and message become the detail part, as does apiResult's
     * in the next overload.
     */
    public static IapResult createError(int code, String message, ErrorInfo errorInfo) {
        return createError(code, message, errorInfo.getCode(), errorInfo.getMessage());
    }

    public static IapResult createError(int code, String message, ApiResult apiResult) {
        return createError(code, message, apiResult.getCode(), apiResult.getMessage());
    }
}
