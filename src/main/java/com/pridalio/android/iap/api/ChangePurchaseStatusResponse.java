package com.pridalio.android.iap.api;

import org.json.JSONException;

/**
 * {@link ChangePurchaseStatusRequest} 요청에 대한 응답 Data class.
 *
 */

public class ChangePurchaseStatusResponse extends BaseResponse
{
    /**
     * Only the top-level code and message are used. The request counts as successful when code is
     * 0.
     */
    ChangePurchaseStatusResponse(String body) throws JSONException
    {
        super(body);
    }
}
