/*
 * Callback that receives a finished purchase's transaction id and receipt, typed under the empty
 * OnPurchaseListener marker interface.
 */
package com.pridalio.android.gamebase.purchase.listeners;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public interface OnPurchaseCompleteListener extends OnPurchaseListener {
    /**
     * 결제 진행요청 결과와 결제 내역을 반환받는다.
     */
    void onPurchaseComplete(String purchaseTransactionId, PurchasableReceipt purchasableReceipt);
}
