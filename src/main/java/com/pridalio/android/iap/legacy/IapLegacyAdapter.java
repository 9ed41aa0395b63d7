/*
 * Adapts the older InAppPurchase interface to the newer Iap service and to PurchaseClient. The
 * register methods store settings in the IapServiceManager singleton, and every query reads them
 * from there. A purchase starts IapServicePurchaseActivity and receives its outcome through a
 * callback stored in CallbackRegistry. Item and purchase-history queries create an Iap service and
 * first run consumeAll, showing a login prompt when needed; they then query and disconnect.
 * Results reach the legacy callbacks as a JSON value plus an InAppPurchaseException, and either
 * can be null. A static flag lets only one purchase or incomplete-purchase run proceed at a time.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.ProductItem;
import com.pridalio.android.iap.Purchase;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.legacy.util.ExceptionConverter;
import com.pridalio.android.iap.util.SimpleAlertDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class IapLegacyAdapter implements InAppPurchase {

    /**
     * Request codes passed to startActivityForResult for the login screen and the purchase screen.
     */
    private static final int REQUEST_LOGIN_CODE = 0x101;
    private static final int REQUEST_PURCHASE_CODE = 0x102;

    /**
     * Static, so it is shared by every adapter instance. requestPurchase and
     * processesIncompletePurchases set it with getAndSet and clear it in their result callbacks.
     * If such a callback never runs, the flag stays true and every later call gets
     * INAPP_IN_PROGRESS_ERROR.
     */
    private static final AtomicBoolean purchaseInProgress = new AtomicBoolean(false);

    @Override
    public void setDebugMode(boolean mode) {
        IapServiceManager.getInstance().setDebugMode(mode);
    }

    @Override
    public void registerUserId(String userId) {
        // The user ID is stored through setLocale and read back through getLocale by
        // requestPurchase, queryPurchases and processesIncompletePurchases.
        IapServiceManager.getInstance().setLocale(userId);
    }

    @Override
    public void registerAppId(long appId) {
        IapServiceManager.getInstance().setAppSeq(appId);
    }

    @Override
    public void registerMarketId(String marketId) {
        IapServiceManager.getInstance().setStore(marketId);
    }

    @Override
    public void registerServerPhase(InAppServer server) {
        // Stores the enum constant's name, not the enum itself, as the service zone.
        IapServiceManager.getInstance().setServiceZone(server.name());
    }

    @Override
    public void requestPurchase(Activity activity, long productSeq, String billingId, float price, PurchaseCallback callback) {
        // billingId and price are ignored; only the product sequence reaches the purchase flow.
        requestPurchase(activity, productSeq, callback);
    }

    @Override
    public void requestPurchase(Activity activity, long productSeq, PurchaseCallback callback) {
        String userId = IapServiceManager.getInstance().getLocale();

        // A null or empty user ID fails at once with AUTHORIZATION_ERROR. No activity starts and
        // the in-progress flag is left untouched.
        if (TextUtils.isEmpty(userId)) {
            final InAppPurchaseException exception = ExceptionConverter.fromExceptionType(InAppExceptionType.AUTHORIZATION_ERROR);
            callback.onCallback(null, exception);
        } else {
            // getAndSet is atomic, so of two concurrent callers only the first sees false. The
            // other gets INAPP_IN_PROGRESS_ERROR and returns without clearing the flag, which
            // still belongs to the running purchase.
            if (purchaseInProgress.getAndSet(true)) {
                final InAppPurchaseException exception = ExceptionConverter.fromExceptionType(InAppExceptionType.INAPP_IN_PROGRESS_ERROR);
                callback.onCallback(null, exception);
                return;
            }

            // The callback is registered before the activity starts, so it is already in place
            // when the activity reports its result.
            CallbackRegistry.getInstance().setPurchaseCallback(new Iap.PurchaseCallback() {
                @Override
                public void onResult(IapResult result, Purchase purchase) {
                    InAppPurchaseException exception = null;
                    // A failed result is converted first. If turning the purchase into JSON then
                    // throws, INAPP_DEVELOPER_ERROR replaces that exception.
                    if (result.isFailure()) {
                        exception = ExceptionConverter.fromResult(result);
                    }

                    JSONObject json = null;
                    if (purchase != null) {
                        try {
                            json = toPurchaseJson(purchase);
                        } catch (Exception e) {
                            exception = new InAppPurchaseException(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), e.getMessage());
                        }
                    }
                    // The flag is cleared before the callback runs, so the caller can start a new
                    // purchase from inside it.
                    purchaseInProgress.set(false);
                    callback.onCallback(json, exception);
                }
            });

            final String userIdForIap = userId;
            // The product sequence is passed as decimal text, for example 1234 becomes "1234".
            final String productId = String.valueOf(productSeq);

            Intent intent = new Intent(activity, IapServicePurchaseActivity.class);
            intent.putExtra("userId", userIdForIap);
            intent.putExtra("productSeq", productId);
            activity.startActivityForResult(intent, REQUEST_PURCHASE_CODE);
        }
    }

    /**
     * Runs consumeAll and then routes its result. A failure carrying the login-needed code shows a
     * yes/no prompt. Yes opens IapServiceLoginActivity and forwards the login result. No forwards
     * the original failure. Every other result, success or failure, is forwarded directly. After a
     * login the callback receives the login result, and consumeAll is not run again.
     */
    private void requestWithLoginCheck(final Activity activity, final Iap iap, final Iap.ConsumeCallback callback) {

        iap.consumeAll(new Iap.ConsumeCallback() {
            @Override
            public void onResult(IapResult result) {
                // When a login is required, ask the user to log in before continuing.
                if (!result.isSuccess() && isLoginRequired(result)) {

                    final DialogInterface.OnClickListener onClickListenerForRetry = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login callback is registered before the login activity starts,
                            // so that the activity's result can reach it.
                            CallbackRegistry.getInstance().setLoginCallback(new Iap.LoginCallback() {
                                @Override
                                public void onResult(IapResult result) {
                                    callback.onResult(result);
                                }
                            });

                            Intent intent = new Intent(activity, IapServiceLoginActivity.class);
                            activity.startActivityForResult(intent, REQUEST_LOGIN_CODE);
                        }
                    };

                    DialogInterface.OnClickListener onClickListenerForCancel = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(result);
                        }
                    };

                    SimpleAlertDialog.show(activity,
                            "로그인",
                            "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?",
                            "예", onClickListenerForRetry, "아니요", onClickListenerForCancel, false);
                } else {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void queryPurchases(Activity activity, PurchaseListCallback callback) {
        String userId = IapServiceManager.getInstance().getLocale();

        // Same user ID check as requestPurchase, but no in-progress flag is involved because
        // nothing is bought here.
        if (TextUtils.isEmpty(userId)) {
            InAppPurchaseException exception = ExceptionConverter.fromExceptionType(InAppExceptionType.AUTHORIZATION_ERROR);
            callback.onCallback(null, exception);
        } else {
            PurchaseClient.QueryPurchasesCallback callbackForApi = new PurchaseClient.QueryPurchasesCallback() {
                @Override
                public void onPurchasesQueried(ApiResult result, List<PurchaseInfo> purchases) {
                    InAppPurchaseException exception = null;
                    // An API failure becomes MOBILL_RESPONSE_ON_FAILED carrying the server's
                    // message. A non-null purchase list is still converted and sent with it.
                    if (result.isFailure()) {
                        exception = new InAppPurchaseException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                                result.getMessage());
                    }

                    JSONArray json = null;
                    if (purchases != null) {
                        json = new JSONArray();
                        for (PurchaseInfo purchase : purchases) {
                            // itemSeq and price are parsed from text. A non-numeric value such as
                            // "abc" makes Long.valueOf or Float.valueOf throw
                            // NumberFormatException; that purchase is left out and the rest are
                            // kept.
                            try {
                                JSONObject item = new JSONObject()
                                        .putOpt("paymentSeq", purchase.getPaymentSeq())
                                        .putOpt("itemSeq", Long.valueOf(purchase.getItemSeq()))
                                        .putOpt("price", Float.valueOf(purchase.getPrice()))
                                        .putOpt("currency", purchase.getCurrency())
                                        .putOpt("purchaseToken", purchase.getPurchaseToken());

                                json.put(item);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    callback.onCallback(json, exception);
                }
            };

            // The result arrives asynchronously through callbackForApi.
            IapServiceManager.getInstance().getPurchaseClient(activity).queryPurchasesAsync(userId, callbackForApi);
        }
    }

    @Override
    public void queryItems(Activity activity, final ItemListCallback callback) {
        // A new Iap service is created for each call, and every shown path disconnects it: the
        // login or consume failure branch, and the end of the item-list callback.
        final Iap iap = IapServiceManager.getInstance().createService(activity.getApplicationContext());
        final Iap.ItemListCallback itemListCallback = new Iap.ItemListCallback() {
            @Override
            public void onResult(IapResult result, List<ProductItem> list) {
                InAppPurchaseException exception = null;
                if (result.isFailure()) {
                    exception = ExceptionConverter.fromResult(result);
                }

                JSONArray json = null;
                if (list != null) {
                    json = new JSONArray();
                    for (ProductItem item : list) {
                        JSONObject itemJson = null;
                        try {
                            // Long.valueOf, Float.valueOf and new BigDecimal throw
                            // NumberFormatException, a subclass of IllegalArgumentException.
                            // Currency.getInstance throws IllegalArgumentException for an unknown
                            // code. In every one of these cases only that item is dropped.
                            itemJson = toItemJson(item);
                            json.put(itemJson);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The callback runs before the service is disconnected.
                callback.onCallback(json, exception);
                iap.disconnect();
            }
        };

        final Iap.ConsumeCallback loginCallback = new Iap.ConsumeCallback() {
            @Override
            public void onResult(IapResult result) {
                if (result.isFailure()) {
                    callback.onCallback(null, ExceptionConverter.fromResult(result));
                    iap.disconnect();
                    return;
                }

                // Product details are queried only after consumeAll, or the login that followed
                // it, has succeeded.
                iap.queryProductDetails(itemListCallback);
            }
        };

        requestWithLoginCheck(activity, iap, loginCallback);
    }

    @Override
    public void queryTCConsoleItems(Activity activity, ItemListCallback callback) {
        // Goes straight to the API client, with no user ID check and no consume or login step.
        IapServiceManager.getInstance().getPurchaseClient(activity).queryItemsAsync(new PurchaseClient.QueryItemsCallback() {
            @Override
            public void onItemsQueried(ApiResult result, List<ItemInfo> items) {
                InAppPurchaseException exception = null;
                if (result.isFailure()) {
                    exception = new InAppPurchaseException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                            result.getMessage());
                }

                JSONArray json = null;
                if (items != null) {
                    json = new JSONArray();
                    for (ItemInfo item : items) {
                        try {
                            JSONObject itemJson = new JSONObject()
                                    .putOpt("itemSeq", Long.valueOf(item.getItemSeq()))
                                    .putOpt("itemName", item.getItemName())
                                    .putOpt("marketId", item.getMarketId())
                                    .putOpt("marketItemId", item.getMarketItemId())
                                    .putOpt("usingStatus", item.getUsingStatus())
                                    .putOpt("regYmdt", item.getRegisteredAt())
                                    .putOpt("appName", item.getAppName());

                            json.put(itemJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                callback.onCallback(json, exception);
            }
        }, true);
    }

    @Override
    public void processesIncompletePurchases(Activity activity, final IncompletePurchasesCallback callback) {
        String userId = IapServiceManager.getInstance().getLocale();

        if (TextUtils.isEmpty(userId)) {
            InAppPurchaseException exception = ExceptionConverter.fromExceptionType(InAppExceptionType.AUTHORIZATION_ERROR);
            callback.onCallback(null, exception);
            return;
        }

        // Uses the same flag as requestPurchase, so a purchase and an incomplete-purchase run
        // block each other.
        if (purchaseInProgress.getAndSet(true)) {
            InAppPurchaseException exception = ExceptionConverter.fromExceptionType(InAppExceptionType.INAPP_IN_PROGRESS_ERROR);
            callback.onCallback(null, exception);
            return;
        }

        final Iap iap = IapServiceManager.getInstance().createService(activity.getApplicationContext());
        final String userIdForIap = userId;
        final Iap.PurchaseHistoryCallback historyCallback = new Iap.PurchaseHistoryCallback() {
            @Override
            public void onResult(IapResult result, List<PurchaseResult> list) {
                InAppPurchaseException exception = null;
                if (result.isFailure()) {
                    exception = ExceptionConverter.fromResult(result);
                }

                JSONObject json = null;
                if (list != null) {
                    JSONArray successList = new JSONArray();
                    JSONArray failList = new JSONArray();
                    for (PurchaseResult item : list) {
                        // Each entry is sorted by its own result. The overall result only decides
                        // whether an exception is passed along.
                        JSONArray targetList = item.getResult().isSuccess() ? successList : failList;
                        try {
                            JSONObject itemJson = toPurchaseJson(item.getPurchase());
                            targetList.put(itemJson);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Produces {"successList": [...], "failList": [...]}. When the history list is
                    // null, json stays null.
                    try {
                        json = new JSONObject()
                                .putOpt("successList", successList)
                                .putOpt("failList", failList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is cleared before the callback runs, and the service is disconnected
                // after it.
                purchaseInProgress.set(false);
                callback.onCallback(json, exception);
                iap.disconnect();
            }
        };

        final Iap.ConsumeCallback loginCallback = new Iap.ConsumeCallback() {
            @Override
            public void onResult(IapResult result) {
                if (result.isFailure()) {
                    // The flag must also be cleared on this early exit; otherwise every later
                    // purchase or history call would be refused as in progress.
                    purchaseInProgress.set(false);
                    callback.onCallback(null, ExceptionConverter.fromResult(result));
                    iap.disconnect();
                    return;
                }

                iap.queryPurchaseHistory(userIdForIap, historyCallback);
            }
        };

        requestWithLoginCheck(activity, iap, loginCallback);
    }

    /**
     * The product sequence is the item sequence and the product id the market item id. A null
     * productSeq or price omits that key, and non-numeric text throws NumberFormatException.
     */
    private static JSONObject toPurchaseJson(Purchase purchase) throws JSONException {
        return new JSONObject()
                .putOpt("paymentSeq", purchase.getPaymentSeq())
                .putOpt("itemSeq", purchase.getProductSeq() != null ? Long.valueOf(purchase.getProductSeq()) : null)
                .putOpt("marketItemId", purchase.getProductId())
                .putOpt("price", purchase.getPrice() != null ? Float.valueOf(purchase.getPrice()) : null)
                .putOpt("currency", purchase.getPriceCurrencyCode())
                .putOpt("purchaseToken", purchase.getPurchaseToken());
    }

    /**
     * Converts a product for the legacy item list. For example, productSeq "1000", price "1200"
     * and currency "KRW" give itemSeq 1000, price 1200.0 and a localizedPrice formatted for that
     * currency. Non-numeric text throws and makes queryItems drop the item.
     */
    private static JSONObject toItemJson(ProductItem product) throws JSONException {
        String productSeq = product.getProductSeq();
        String productName = product.getProductName();
        String productId = product.getProductId();
        String price = product.getPrice();
        String priceCurrencyCode = product.getPriceCurrencyCode();

        String localPrice = formatLocalPrice(price, priceCurrencyCode);
        return new JSONObject()
                .putOpt("itemSeq", Long.valueOf(productSeq))
                .putOpt("itemName", productName)
                .putOpt("marketItemId", productId)
                .putOpt("price", Float.valueOf(price))
                .putOpt("currency", priceCurrencyCode)
                .putOpt("localizedPrice", localPrice);
    }

    /**
     * Compares only the result code with the login-needed error code.
     */
    private boolean isLoginRequired(IapResult result) {
        return result.getCode() == InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getErrorCode();
    }

    /**
     * Formats a price in the device's default locale using the given currency. In an en-US default
     * locale, "0.99" with "USD" gives "$0.99". A null currency, or one that is not three letters
     * such as "KR", returns the price text unchanged.
     */
    private static String formatLocalPrice(String price, String currency) {
        String formattedPrice = price;

        if (currency != null && currency.matches("[a-zA-Z]{3}")) {
            // A three-letter code that is not a known currency makes getInstance throw
            // IllegalArgumentException, which reaches the caller.
            Currency localCurrency = Currency.getInstance(currency);

            if (localCurrency != null) {
                BigDecimal priceValue = new BigDecimal(price);
                NumberFormat numFormat = NumberFormat.getCurrencyInstance();
                numFormat.setMaximumFractionDigits(5);
                numFormat.setCurrency(localCurrency);
                // The price goes through BigDecimal and then double, so the price text must be
                // numeric, otherwise NumberFormatException is thrown.
                formattedPrice = numFormat.format(priceValue.doubleValue());
            }
        }

        return formattedPrice;
    }
}
