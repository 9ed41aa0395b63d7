/*
 * Checked exception carrying an ApiResult. Every constructor funnels into the last one, which uses
 * the result's message as the exception message and keeps an optional cause.
 */
package com.pridalio.android.iap.api;

public class IapException extends Exception
{
    private static final long serialVersionUID = 1;

    private final ApiResult result;

    IapException(int code, String message)
    {
        this(new ApiResult(code, message));
    }

    IapException(int code, String message, Throwable cause)
    {
        this(new ApiResult(code, message), cause);
    }

    IapException(ApiResult result)
    {
        this(result, null);
    }

    IapException(ApiResult result, Throwable cause)
    {
        super(result.getMessage(), cause);

        this.result = result;
    }


    public ApiResult getResult()
    {
        return result;
    }
}
