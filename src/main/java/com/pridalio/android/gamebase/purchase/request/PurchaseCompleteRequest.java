/*
 * Builds the "completePurchase" request, which carries the shared PurchaseRequest fields plus the
 * receipt's payment sequence.
 */
package com.pridalio.android.gamebase.purchase.request;

import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public class PurchaseCompleteRequest extends PurchaseRequest {
    private static final String API_ID = "completePurchase";

    public PurchaseCompleteRequest(PurchasableReceipt purchasableReceipt, Integer userLevel, AnalyticsRequestBaseInfo baseInfo) {
        super(API_ID, userLevel, baseInfo);

        // The receipt's paymentSeq is sent under the payload key paySeq. The receipt must not be
        // null, since its field is read directly after the base fields are set.
        putPayload("paySeq", purchasableReceipt.paymentSeq);
    }
}
