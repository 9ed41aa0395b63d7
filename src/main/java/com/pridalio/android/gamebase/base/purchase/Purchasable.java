/*
 * Contract a store purchase adapter implements: setup through init and initializePurchase, then
 * requests for a purchase, several item lists, unconsumed receipts and retried transactions. Each
 * request takes the calling Activity and answers through a PurchaseCallback typed to its result,
 * either onSuccess with the data or onError with a GamebaseException. PurchaseFactory creates
 * implementations by reflection and hands them out as this type.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public interface Purchasable {

    void init();

    void initializePurchase(final String paymentSeq, final boolean showUI, final long timeoutMS, final String storeCodes, final String userId);

    /**
     * Generic over the success payload, so one callback shape serves single receipts, item lists
     * and retry results.
     */
    interface PurchaseCallback<T> {

        void onSuccess(final T data);

        void onError(final GamebaseException error);

    }

    void requestPurchase(final Activity activity, final long viewOption, final PurchaseCallback<PurchasableReceipt> callback);

    void requestItemListPurchasable(final Activity activity, final PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(final Activity activity, final PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtIAPConsole(final Activity activity, final PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListOfNotConsumed(final Activity activity, final PurchaseCallback<List<PurchasableReceipt>> callback);

    void requestRetryTransaction(final Activity activity, final PurchaseCallback<PurchasableRetryTransactionResult> callback);

}
