/*
 * Builds the caller's product list by joining the server's registered items with the store's
 * product details. Server items are keyed by market item id, and those ids go to the store in one
 * "inapp" details query. Each returned product that has a server entry becomes a ProductItem
 * carrying the server item sequence and name, the store price and currency "KRW". An empty server
 * list yields an empty success without any store call. Every outcome reaches the listener saved by
 * start, on the UI thread.
 */
package com.pridalio.android.iap.onestore;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.ProductItem;
import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.onestore.billing.BillingApi;
import com.pridalio.android.iap.onestore.billing.ProductDetailsParams;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.ProductDetail;
import com.pridalio.android.iap.onestore.log.OneStoreLog;
import com.pridalio.android.iap.util.ErrorFactory;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryProductDetailsFlow {

    private static final String LOG_TAG = "QueryProductDetailsFlow";

    private final StoreConfig appConfig;
    private final PurchaseClient mobillClient;
    private final BillingApi oneStoreClient;
    /**
     * Read only when a result is delivered, so calling start again before a query returns switches
     * which listener receives the earlier result.
     */
    private Iap.ItemListCallback listener;

    QueryProductDetailsFlow(StoreConfig appConfig, PurchaseClient mobillClient, BillingApi oneStoreClient) {
        this.appConfig = appConfig;
        this.mobillClient = mobillClient;
        this.oneStoreClient = oneStoreClient;
    }

    void start(Iap.ItemListCallback listener) {
        this.listener = listener;
        requestItems();
    }

    private void requestItems() {
        PurchaseClient.QueryItemsCallback listener = new PurchaseClient.QueryItemsCallback() {
            @Override
            public void onItemsQueried(ApiResult result, List<ItemInfo> items) {
                // A failed server query ends the flow with the server's result attached; no store
                // call is made.
                if (result.isFailure()) {
                    notifyMobillError(
                            InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                            "Failed to query items registered on the server.",
                            result
                    );
                } else {
                    // Keyed by market item id with an exact, case-sensitive match; if two items
                    // share a market id, the later one replaces the earlier.
                    Map<String, ItemInfo> itemMap = new HashMap<>();
                    if (items != null) {
                        for (ItemInfo item : items) {
                            itemMap.put(item.getMarketItemId(), item);
                        }
                    }
                    queryDetails(itemMap);
                }
            }
        };

        mobillClient.queryItemsAsync(listener);
    }

    private void queryDetails(final Map<String, ItemInfo> itemMap) {
        List<String> productIds = new ArrayList<>(itemMap.keySet());

        // No registered items means there is nothing to ask the store for, so an empty list is
        // reported as success.
        if (productIds.isEmpty()) {
            notifySuccess(new ArrayList<ProductItem>());
        } else {
            ProductDetailsParams params = ProductDetailsParams.newBuilder()
                    .setProductIdList(productIds)
                    .setProductType("inapp")
                    .build();
            BillingApi.ProductDetailsCallback listener = new BillingApi.ProductDetailsCallback() {
                @Override
                public void onProductDetails(ErrorInfo result, List<ProductDetail> products) {
                    if (result.isFailure()) {
                        // A failed store query is reported with the initialization error code
                        // rather than a purchase code.
                        notifyOneStoreError(
                                InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                                "Query product details failed.",
                                result
                        );
                    } else {
                        List<ProductItem> items = new ArrayList<>();
                        if (products != null) {
                            for (ProductDetail product : products) {
                                // Store products with no server entry are left out; the result
                                // follows the store's order.
                                ItemInfo item = itemMap.get(product.getProductId());
                                if (item != null) {
                                    ProductItem productItem = ProductItem.newBuilder()
                                            .setProductSeq(item.getItemSeq())
                                            .setProductId(product.getProductId())
                                            .setProductName(item.getItemName())
                                            .setPrice(product.getPrice())
                                            .setPriceCurrencyCode("KRW")
                                            .build();
                                    items.add(productItem);
                                }
                            }
                        }
                        notifySuccess(items);
                    }
                }
            };
            oneStoreClient.queryProductDetails(params, listener);
        }
    }

    /**
     * Success uses IapResult.SUCCESS_CODE, and the list may be empty.
     */
    private void notifySuccess(List<ProductItem> items) {
        deliverResult(ErrorFactory.createError(IapResult.SUCCESS_CODE, "Query product details successful."), items);
    }

    private void notifyMobillError(int errorCode, String detailMessage, ApiResult result) {
        OneStoreLog.logMobillError(LOG_TAG, errorCode, detailMessage, result, appConfig);
        deliverResult(ErrorFactory.createError(errorCode, detailMessage, result), null);
    }

    private void notifyOneStoreError(int errorCode, String detailMessage, ErrorInfo errorInfo) {
        OneStoreLog.logOneStoreError(LOG_TAG, errorCode, detailMessage, errorInfo, appConfig);
        deliverResult(ErrorFactory.createError(errorCode, detailMessage, errorInfo), null);
    }

    /**
     * Every outcome ends here; a failure delivers a null list, and a null listener drops the
     * result.
     */
    private void deliverResult(final IapResult result, final List<ProductItem> items) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result, items);
                }
            }
        });
    }
}
