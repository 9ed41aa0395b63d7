/*
 * Runs as a chain of asynchronous callbacks: start loads the stored rows and the store's owned
 * in-app purchases, then finishRow walks the rows by index, each step calling the next from its
 * callback, until the index reaches the row count. The fields rows, owned and results are shared
 * by all steps; results is never cleared, so a second start on the same instance also reports the
 * earlier rows. The final callback is posted to the UI thread.
 */
package com.pridalio.android.iap.onestore;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.Purchase;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.api.PurchaseStatusInfo;
import com.pridalio.android.iap.onestore.billing.BillingApi;
import com.pridalio.android.iap.onestore.database.OneStoreDatabaseHelper;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.PurchaseData;
import com.pridalio.android.iap.util.ErrorFactory;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes the purchases that the local table still holds for a user and service zone: purchases
 * that were verified but not finished. Each is consumed at the store when the store still owns it,
 * then its server status is set to FINISH and its row deleted, as PurchaseFlow's last steps do.
 * One PurchaseResult is reported per row.
 */
class QueryPurchaseHistoryFlow {

    private static final String LOG_TAG = "QueryPurchaseHistoryFlow";

    private final StoreConfig appConfig;
    private final PurchaseClient mobillClient;
    private final BillingApi oneStoreClient;
    private final OneStoreDatabaseHelper purchaseStorage;

    /**
     * Gets one entry per processed row; an unreadable row is skipped without adding one.
     */
    private final List<PurchaseResult> results = new ArrayList<>();
    private JSONArray rows;
    private List<PurchaseData> owned;
    private Iap.PurchaseHistoryCallback callback;

    QueryPurchaseHistoryFlow(StoreConfig appConfig, PurchaseClient mobillClient, BillingApi oneStoreClient,
                             OneStoreDatabaseHelper purchaseStorage) {
        this.appConfig = appConfig;
        this.mobillClient = mobillClient;
        this.oneStoreClient = oneStoreClient;
        this.purchaseStorage = purchaseStorage;
    }

    void start(String userId, Iap.PurchaseHistoryCallback callback) {
        this.callback = callback;
        // Rows for this user in the configured service zone only.
        rows = purchaseStorage.queryPurchases(userId, appConfig.getServiceZone());
        // With no rows, the flow ends at once with a code-0 result and never queries the store.
        if (rows == null || rows.length() == 0) {
            deliverResult(ErrorFactory.createError(0, "No purchases to finish."));
            return;
        }
        // The owned list is fetched once and matched against every row.
        oneStoreClient.queryPurchases("inapp", new BillingApi.PurchaseListCallback() {
            @Override
            public void onPurchases(ErrorInfo error, List<PurchaseData> purchases) {
                // A store failure ends the flow before any row is touched.
                if (error.isFailure()) {
                    deliverResult(ErrorFactory.createError(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                            "Query purchases failed.", error));
                } else {
                    owned = purchases;
                    // Starts the row chain at index 0; each later step is started from the
                    // previous step's callback.
                    finishRow(0);
                }
            }
        });
    }

    private void finishRow(final int index) {
        // End of the chain: every row has been tried, and deliverResult passes the collected
        // results only if this code-0 result counts as a success.
        if (index == rows.length()) {
            deliverResult(ErrorFactory.createError(0, "Query purchase history successful."));
            return;
        }
        final JSONObject row = rows.optJSONObject(index);
        final PurchaseData purchaseData;
        try {
            // A row missing purchaseData or purchaseSignature throws JSONException here.
            purchaseData = new PurchaseData(row.getString("purchaseData"), row.getString("purchaseSignature"));
        } catch (JSONException e) {
            OneStoreLogger.logDebug(LOG_TAG, "Unreadable row: " + row);
            // An unreadable row is skipped with no result added, and the chain goes on to the next
            // index.
            finishRow(index + 1);
            return;
        }
        // A purchase the store no longer owns needs no consume, so only its server status is
        // changed.
        if (!isOwned(purchaseData)) {
            changeStatus(index, row, purchaseData);
            return;
        }
        oneStoreClient.consumePurchase(purchaseData, new BillingApi.ConsumeCallback() {
            @Override
            public void onConsumed(ErrorInfo error, PurchaseData purchase) {
                if (error.isFailure()) {
                    // A failed consume records an error and moves on without changing the status,
                    // so the row stays stored and a later run finds it again.
                    addResult(ErrorFactory.createError(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
                            "Consumption failed.", error), row, purchaseData);
                    finishRow(index + 1);
                } else {
                    changeStatus(index, row, purchaseData);
                }
            }
        });
    }

    private void changeStatus(final int index, final JSONObject row, final PurchaseData purchaseData) {
        PurchaseStatusInfo statusInfo = PurchaseStatusInfo.builder()
                .setPaymentSeq(row.optString("paymentSeq"))
                .setAccessToken(row.optString("accessToken"))
                .setPurchaseStatus(PurchaseStatusInfo.StatusChangeReason.FINISH)
                .build();
        mobillClient.changePurchaseStatusAsync(statusInfo, new PurchaseClient.StatusChangeCallback() {
            @Override
            public void onStatusChanged(ApiResult result) {
                // The row is deleted on success and also when the failure code is CODE_5024 or
                // CODE_5025; any other failure keeps the row for a later run.
                if (!result.isFailure() || result.getCode() == ApiResult.CODE_5024 || result.getCode() == ApiResult.CODE_5025) {
                    purchaseStorage.deletePurchase(purchaseData.getOrderId());
                }
                // For CODE_5024 and CODE_5025, the result still reports a failure even though the
                // row was deleted.
                addResult(result.isFailure()
                        ? ErrorFactory.createError(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), "Purchase finish failed.", result)
                        : ErrorFactory.createError(0, "Purchase finished."), row, purchaseData);
                // The next row starts only after the status call answers, so rows are handled one
                // at a time, in order.
                finishRow(index + 1);
            }
        });
    }

    private boolean isOwned(PurchaseData purchaseData) {
        if (owned != null) {
            for (PurchaseData ownedPurchase : owned) {
                // Matched by order id; a null owned list counts as owning nothing.
                if (ownedPurchase.getOrderId().equals(purchaseData.getOrderId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addResult(IapResult result, JSONObject row, PurchaseData purchaseData) {
        // Product id comes from the store's purchase data and the currency is a fixed constant;
        // everything else comes from the stored row, where optString turns a missing key into an
        // empty string.
        Purchase purchase = Purchase.newBuilder()
                .setPaymentSeq(row.optString("paymentSeq"))
                .setProductSeq(row.optString("productSeq"))
                .setProductId(purchaseData.getProductId())
                .setPrice(row.optString("price"))
                .setPriceCurrencyCode(OneStoreBillingService.CURRENCY_CODE)
                .setPurchaseToken(row.optString("purchaseToken"))
                .build();
        results.add(new PurchaseResult(result, purchase));
    }

    private void deliverResult(final IapResult result) {
        // Every path ends here, so the callback always runs on the UI thread, and it runs once per
        // start.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any result that is not a success gets null instead of the partial list; a
                // success gets the results list itself.
                callback.onResult(result, result.isSuccess() ? results : null);
            }
        });
    }
}
