/*
 * Adapts the OneStore billing client and a separate purchase-query client to the Iap interface,
 * turning each store-specific ErrorInfo or ApiResult into an IapResult for the caller's callback.
 * The constructor builds both clients from the StoreConfig, opens a local database helper and
 * initializes OneStore logging, all from the application context. Setup is a chain: connect first,
 * then a billing-support check only on success, with each failure mapped to an error code before
 * the callback fires. Product, purchase and history requests go to a new flow object per call that
 * shares the same clients and config. queryPurchases runs a history query first and only then asks
 * the purchase client for current purchases, posting results to the UI thread.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.Purchase;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.onestore.billing.BillingApi;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.database.OneStoreDatabaseHelper;
import com.pridalio.android.iap.onestore.log.OneStoreLog;
import com.pridalio.android.iap.util.ErrorFactory;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * OneStore {@link Iap} Service.
 */
public class OneStoreBillingService implements Iap {

    /**
     * Passed as the tag to every OneStoreLog.logOneStoreError call in this class.
     */
    public static final String LOG_TAG = "OneStoreService";

    static final String CURRENCY_CODE = "KRW";

    private final StoreConfig serviceConfig;                    // Iap Service Config
    private OneStoreDatabaseHelper oneStoreHelper;              // OneStore database helper

    private final BillingApi oneStoreClient;                    // OneStore API
    private final PurchaseClient mobillClient;                  // Mobill API

    /**
     * @param context           Context
     * @param serviceConfig     Iap Service Config
     */
    public OneStoreBillingService(Context context, StoreConfig serviceConfig) {

        this.serviceConfig = serviceConfig;

        // Keyed by the config's app sequence, store code and service zone; the flows and
        // queryPurchases below all use this one instance.
        mobillClient = new PurchaseClient.PurchaseClientBuilder()
                .setAppSeq(this.serviceConfig.getAppSequence())
                .setStoreCode(this.serviceConfig.getStoreCode())
                .setServiceZone(this.serviceConfig.getServiceZone())
                .build();

        // Built from the application context rather than the passed context, so this long-lived
        // client and the database helper are not tied to a caller's component.
        oneStoreClient = BillingApi.newBuilder(context.getApplicationContext())
                .build();

        oneStoreHelper = new OneStoreDatabaseHelper(context.getApplicationContext());

        // Initialize logger
        OneStoreLog.initialize(context.getApplicationContext());
    }

    /**
     * Connects to OneStore and, only when that succeeds, checks billing support; the callback
     * receives exactly one result, from whichever step ends the chain.
     */
    @Override
    public void consumeAll(final ConsumeCallback callback) {
        // Declared before connectCallback so the connect handler can start the support check with
        // it.
        final BillingApi.SupportCallback supportCallback = new BillingApi.SupportCallback() {
            @Override
            public void onSupportChecked(ErrorInfo errorInfo) {
                if (errorInfo.isFailure()) {
                    int errorCode;
                    String errorMessage;
                    // Update and login failures keep their own OneStore codes; any other failure
                    // gets the generic initialization code with a fixed message. For example
                    // RESULT_NEED_LOGIN yields INAPP_ONESTORE_NEED_LOGIN's code and message.
                    switch (errorInfo) {
                        case RESULT_NEED_UPDATE:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode();
                            errorMessage = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getMessage();
                            break;
                        case RESULT_NEED_LOGIN:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getErrorCode();
                            errorMessage = InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getMessage();
                            break;
                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            errorMessage = "Billing is not supported.";
                            // Only the unmapped failures are logged; the update and login cases go
                            // straight to the caller.
                            OneStoreLog.logOneStoreError(LOG_TAG, errorCode, errorMessage, errorInfo, serviceConfig);
                            break;
                    }

                    // The original ErrorInfo is passed along so the caller's result carries the
                    // store's own failure detail.
                    IapResult error = ErrorFactory.createError(errorCode, errorMessage, errorInfo);
                    callback.onResult(error);
                } else {
                    // Connect is successful
                    IapResult error = ErrorFactory.createError(IapResult.SUCCESS_CODE, "OneStore setup successful.");
                    callback.onResult(error);
                }
            }
        };

        BillingApi.ConnectCallback connectCallback = new BillingApi.ConnectCallback() {
            @Override
            public void onConnected(ErrorInfo errorInfo) {
                if (errorInfo.isFailure()) {
                    int errorCode;
                    String errorMessage;
                    // Here only RESULT_NEED_UPDATE is distinguished; a login problem is mapped
                    // later, in the support-check step.
                    switch (errorInfo) {
                        case RESULT_NEED_UPDATE:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode();
                            errorMessage = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getMessage();
                            break;
                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            errorMessage = "OneStore setup failed.";
                            OneStoreLog.logOneStoreError(LOG_TAG, errorCode, errorMessage, errorInfo, serviceConfig);
                            break;
                    }

                    IapResult error = ErrorFactory.createError(errorCode, errorMessage, errorInfo);
                    callback.onResult(error);
                } else {
                    // Reached only after a successful connection, so supportCallback never runs
                    // without one.
                    oneStoreClient.checkSupport(supportCallback);
                }
            }
        };

        // Starts the chain; the result arrives asynchronously through connectCallback.
        oneStoreClient.connect(connectCallback);
    }

    @Override
    public void disconnect() {
        oneStoreClient.disconnect();
    }

    @Override
    public void connect(Activity activity) {
        // Only shows the OneStore install dialog on the given activity; no connection is made
        // here.
        oneStoreClient.showInstallDialog(activity);
    }

    @Override
    public void checkSetup(Activity activity, int requestCode, final ResultCallback2 callback) {
        // Sign-in is started on the activity under requestCode; handleActivityResult below
        // forwards activity results to the same client.
        oneStoreClient.requestSignIn(activity, requestCode, new BillingApi.SignInCallback() {
            @Override
            public void onResult(ErrorInfo errorInfo) {
                if (errorInfo.isFailure()) {
                    int errorCode;
                    String errorMessage;
                    switch (errorInfo) {
                        // A user cancel maps to USER_CANCEL; every other failure gets the generic
                        // initialization code and, unlike the setup path, is not logged.
                        case RESULT_USER_CANCELED:
                            errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
                            errorMessage = InAppExceptionType.USER_CANCEL.getMessage();
                            break;
                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            errorMessage = "OneStore login failed.";
                            break;
                    }

                    IapResult error = ErrorFactory.createError(errorCode, errorMessage, errorInfo);
                    callback.onResult(error);
                } else {
                    // Login successful
                    IapResult error = ErrorFactory.createError(IapResult.SUCCESS_CODE, "OneStore login successful.");
                    callback.onResult(error);
                }

            }
        });
    }

    @Override
    public void queryProductDetails(Iap.ItemListCallback callback) {
        // A new flow object per call, so no per-request state carries over between calls; only the
        // clients and config are shared.
        new QueryProductDetailsFlow(serviceConfig, mobillClient, oneStoreClient).start(callback);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String productId, String productType, int requestCode, PurchaseCallback callback) {
        // Unlike the query flow, the purchase flow also receives the database helper.
        new PurchaseFlow(serviceConfig, mobillClient, oneStoreClient, oneStoreHelper).startPurchase(activity, productId, productType, requestCode, callback);
    }

    @Override
    public void queryPurchaseHistory(String productType, Iap.PurchaseHistoryCallback callback) {
        new QueryPurchaseHistoryFlow(serviceConfig, mobillClient, oneStoreClient, oneStoreHelper).start(productType, callback);
    }

    @Override
    public void queryPurchases(final String productType, final Iap.PurchaseListCallback callback) {
        // Built up front and run only once the history query below has answered.
        final PurchaseClient.QueryPurchasesCallback queryPurchasesCallback =
                new PurchaseClient.QueryPurchasesCallback() {
                    @Override
                    public void onPurchasesQueried(final ApiResult result, List<PurchaseInfo> purchases) {
                        // On failure the callback gets the error and a null list, and no purchases
                        // are converted.
                        if (result.isFailure()) {
                            final int errorCode = InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode();

                            // Both outcomes go through ThreadUtil.runOnUiThread, so the caller's
                            // callback runs on the UI thread.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IapResult error = ErrorFactory.createError(errorCode, "Failed to query purchases.", result);
                                    callback.onResult(error, null);
                                }
                            });

                            return;
                        }

                        final List<Purchase> purchaseList = new ArrayList<>();
                        // A null purchase list from the client gives an empty, non-null list on
                        // success.
                        if (purchases != null) {
                            for (PurchaseInfo purchase : purchases) {
                                // Item sequence becomes the product sequence, and the currency
                                // comes from each purchase rather than CURRENCY_CODE.
                                Purchase finalPurchase = Purchase.newBuilder()
                                        .setPaymentSeq(purchase.getPaymentSeq())
                                        .setProductSeq(purchase.getItemSeq())
                                        .setPrice(purchase.getPrice())
                                        .setPriceCurrencyCode(purchase.getCurrency())
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                purchaseList.add(finalPurchase);
                            }
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(ErrorFactory.createError(IapResult.SUCCESS_CODE, "Query purchases successful."), purchaseList);
                            }
                        });
                    }
                };

        // The history result and its error are ignored; current purchases are queried whether or
        // not the history query succeeded.
        queryPurchaseHistory(productType, new PurchaseHistoryCallback() {
            @Override
            public void onResult(IapResult error, List<PurchaseResult> purchaseHistoryRecordList) {
                mobillClient.queryPurchasesAsync(productType, queryPurchasesCallback);
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whatever the OneStore client reports for this request code.
        return oneStoreClient.handleActivityResult(requestCode, resultCode, data);
    }

}
