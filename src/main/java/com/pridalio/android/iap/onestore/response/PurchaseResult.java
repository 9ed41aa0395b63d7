/*
 * Reads the purchase outcome from the Intent returned by the purchase flow. It throws on a failure
 * code and otherwise keeps the purchase data and signature strings.
 */
package com.pridalio.android.iap.onestore.response;

import android.content.Intent;

/**
 * 구매 결과 정보
 */
public class PurchaseResult {

    private final String purchaseData;
    private final String purchaseSignature;

    public PurchaseResult(final Intent purchaseIntent)
            throws OneStoreException, UpdateRequiredException, SecurityErrorException {
        // -1 is used when the extra is absent and goes through ErrorInfo.fromCode like any other
        // code.
        final int responseCode = purchaseIntent.getIntExtra("responseCode", -1);

        final ErrorInfo errorInfo = ErrorInfo.fromCode(responseCode);
        if (errorInfo.isFailure()) {
            switch (errorInfo) {
                case RESULT_SECURITY_ERROR:
                    throw new SecurityErrorException();
                case RESULT_NEED_UPDATE:
                    throw new UpdateRequiredException();
                default:
                    throw new OneStoreException(errorInfo);
            }
        }

        // Either extra is null if the Intent lacks it; no check is made here.
        purchaseData = purchaseIntent.getStringExtra("purchaseData");
        purchaseSignature = purchaseIntent.getStringExtra("purchaseSignature");
    }

    /**
     * 구매 명세 정보
     */
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 구매 명세 서명 정보
     */
    public String getPurchaseSignature() {
        return purchaseSignature;
    }
}
