package com.pridalio.android.iap;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Interface that exposes the in-app billing process. Do not instantiate directly - use
 * {@link IapFactory} to instantiate.
 *
 * <p>
 * Call {@link #connect(Activity)} to connect to the store and
 * {@link #checkSetup(Activity, int, ResultCallback2)} to check whether the store is available.
 *
 * <p>
 * To purchase an item, call {@link #launchPurchaseFlow(Activity, String, String, int, PurchaseCallback)}.
 * The result of this operation is provided to your app in the {@link PurchaseCallback}.
 *
 * <p>
 * To query the available products, call {@link #queryProductDetails(ItemListCallback)}.
 * The result of this operation is provided to your app in the {@link ItemListCallback}.
 *
 * <p>
 * To query the current purchased products, call {@link #queryPurchases(String, PurchaseListCallback)}.
 * The result of this operation is provided to your app in the {@link PurchaseListCallback}.
 *
 * <p>
 * To query the purchase history, call {@link #queryPurchaseHistory(String, PurchaseHistoryCallback)}.
 * The result of this operation is provided to your app in the {@link PurchaseHistoryCallback}
 * as a list of {@link PurchaseResult} objects.
 *
 * <p>
 * Call {@link #disconnect()} to terminate the connection with the store.
 */
public interface Iap {

    /**
     * Checks whether the store is available.
     *
     * @param activity the caller {@link android.app.Activity}
     * @param requestCode the request code
     * @param callback the {@link ResultCallback2} to be invoked after completion
     */
    void checkSetup(final Activity activity, final int requestCode, final ResultCallback2 callback);

    /**
     * Connects to the store.
     *
     * @param activity the caller {@link android.app.Activity}
     */
    void connect(Activity activity);

    /**
     * Terminates the connection to the store.
     */
    void disconnect();

    /**
     * Launches a purchase flow.
     *
     * @param activity the current {@link android.app.Activity}
     * @param productSeq the product sequence of the item to purchase
     * @param productId the product ID of the item to purchase
     * @param requestCode the request code
     * @param callback the {@link PurchaseCallback} that is called when the purchase flow has finished
     */
    void launchPurchaseFlow(Activity activity, String productSeq, String productId, final int requestCode, final PurchaseCallback callback);

    /**
     * Queries the details of the available in-app products.
     *
     * @param callback the {@link ItemListCallback} that is to be called after completion
     */
    void queryProductDetails(ItemListCallback callback);

    /**
     * Consumes the purchased products.
     *
     * @param callback the {@link ConsumeCallback} that is to be called after completion
     */
    void consumeAll(ConsumeCallback callback);

    /**
     * Gets details about the currently purchased products.
     *
     * @param itemType the type of product to query
     * @param callback the {@link PurchaseListCallback} that is to be called after completion
     */
    void queryPurchases(String itemType, PurchaseListCallback callback);

    /**
     * Queries the details of all the products that have been purchased.
     *
     * @param itemType the type of product to query
     * @param callback the {@link PurchaseHistoryCallback} that is to be called after completion
     */
    void queryPurchaseHistory(String itemType, PurchaseHistoryCallback callback);

    /**
     * Handles an activity result that's part of the purchase flow in the store.
     * Call this from {@link android.app.Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode the request code passed to
     *                    {@link #launchPurchaseFlow(Activity, String, String, int, PurchaseCallback)}
     * @param resultCode  the activity result code
     * @param data        the data passed back in the result
     * @return <code>true</code> if the result belongs to the in-app purchase flow activity;
     * otherwise, <code>false</code>.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Represents the callback that is triggered when the availability of the store is confirmed.
     */
    interface ResultCallback2 {

        /**
         * Invoked after the setup with the store is complete.
         *
         * @param result the result of the in-app billing setup
         */
        void onResult(IapResult result);
    }

    /**
     * The setup callback under the name the sign-in screens use.
     */
    interface LoginCallback extends ResultCallback2 {
    }

    /**
     * Represents the callback that is triggered when in-app products are consumed.
     */
    interface ConsumeCallback {

        /**
         * Invoked after consuming in-app product(s).
         *
         * @param result the in-app billing result
         */
        void onResult(IapResult result);
    }

    /**
     * Represents the callback that is triggered when the purchase process completes.
     */
    interface PurchaseCallback {

        /**
         * Invoked after an in-app purchase.
         *
         * @param result   the in-app billing result
         * @param purchase the purchased detail of an in-app product
         */
        void onResult(IapResult result, Purchase purchase);
    }

    /**
     * Represents the callback that is triggered when the purchase state query process completes.
     */
    interface PurchaseListCallback {

        /**
         * Invoked after purchase details query operation is complete.
         *
         * @param result the in-app billing result
         * @param list   the {@link List} that contains the purchase details
         */
        void onResult(IapResult result, List<Purchase> list);
    }

    /**
     * Represents the callback that is triggered when the available in-app product query process
     * completes.
     */
    interface ItemListCallback {

        /**
         * Invoked after the available in-app products query operation is complete.
         *
         * @param result the in-app billing result
         * @param list   the {@link List} that contains the details about the available in-app products
         */
        void onResult(IapResult result, List<ProductItem> list);
    }

    /**
     * Represents the callback that is triggered when the purchase history query process completes.
     */
    interface PurchaseHistoryCallback {

        /**
         * Invoked after the purchase history query operation is complete.
         *
         * @param result the in-app result
         * @param list   the {@link List} that contains the purchase results
         */
        void onResult(IapResult result, List<PurchaseResult> list);
    }
}
