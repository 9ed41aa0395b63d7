/*
 * Turns an InAppExceptionType or an IapResult into an InAppPurchaseException carrying the same
 * error code and message. A null input yields null rather than an exception.
 */
package com.pridalio.android.iap.legacy.util;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.exception.InAppPurchaseException;

public class ExceptionConverter {

    public static InAppPurchaseException fromExceptionType(InAppExceptionType exceptionType) {
        return exceptionType == null ? null :
                new InAppPurchaseException(exceptionType.getErrorCode()
                        , exceptionType.getMessage());
    }

    public static InAppPurchaseException fromResult(IapResult result) {
        return result == null ? null : new InAppPurchaseException(result.getCode()
                , result.getMessage());
    }
}
