/*
 * Drives one in-app purchase as a chain of asynchronous calls, where each callback either ends the
 * flow with an error or starts the next step. The steps run in this order. First it checks billing
 * support, signing in when asked. It then maps itemId to a market productId through the server
 * item list and looks for an unconsumed store purchase of that product. It fetches the price if
 * still unknown, reserves a payment on the server, and launches the store purchase or reuses the
 * one found. Finally it verifies the receipt on the server, saves it locally, consumes it in the
 * store and marks the payment finished. Every step reads and writes the shared fields, so later
 * steps depend on values set earlier, and every outcome reaches the caller's callback through
 * deliverResult.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.text.TextUtils;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.Purchase;
import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.api.PurchaseStatusInfo;
import com.pridalio.android.iap.api.PurchaseVerifyInfo;
import com.pridalio.android.iap.api.PurchaseInfo2;
import com.pridalio.android.iap.api.ReserveInfo;
import com.pridalio.android.iap.onestore.billing.BillingApi;
import com.pridalio.android.iap.onestore.billing.ProductDetailsParams;
import com.pridalio.android.iap.onestore.billing.PurchaseParams;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.ProductDetail;
import com.pridalio.android.iap.onestore.response.PurchaseData;
import com.pridalio.android.iap.onestore.database.OneStoreDatabaseHelper;
import com.pridalio.android.iap.onestore.log.OneStoreLog;
import com.pridalio.android.iap.util.ErrorFactory;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private; built once with its four collaborators and then driven by startPurchase, which
 * fills the per-purchase fields below.
 */
class PurchaseFlow {

    private static final String LOG_TAG = "PurchaseFlow";

    /**
     * Supplies the app sequence, app name, service zone, store code and country code used in logs,
     * reservations, payloads and verification.
     */
    private final StoreConfig appConfig;
    /**
     * Server-side client, used for the item list, payment reservation, receipt verification and
     * purchase status changes.
     */
    private final PurchaseClient mobillClient;
    /**
     * Store-side client, used for the support check, sign-in, purchase query, product details, the
     * purchase itself and consumption.
     */
    private final BillingApi oneStoreClient;
    /**
     * Local record of a verified purchase: inserted before consumption and deleted by order id
     * once the server accepts the FINISH status.
     */
    private final OneStoreDatabaseHelper purchaseStorage;

    /**
     * Needed for sign-in and for launching the purchase screen; both paths report a developer
     * error when it is null.
     */
    private Activity activity;
    /**
     * Starts as the caller's server item sequence and is replaced by the reservation's item
     * sequence in onReserved.
     */
    private String itemId;
    private String userId;
    /**
     * Market product id resolved from the server item list; every store call and match after that
     * uses it.
     */
    private String productId;
    /**
     * May come from an existing purchase's developer payload, is sent with the reservation, and is
     * then overwritten by the reservation's paymentSeq.
     */
    private String paymentSeq;
    /**
     * Comes only from the reservation; without it cancelPurchase skips the server call and
     * finishPurchase and storePurchaseData refuse to continue.
     */
    private String accessToken;
    /**
     * Price string taken from an existing purchase's payload or, failing that, from the store's
     * product details; a non-empty value skips the details query.
     */
    private String price;
    private int requestCode;
    private Iap.PurchaseCallback callback;
    /**
     * Holds either an unconsumed purchase found by queryPurchases or the result of the new
     * purchase; when already set, launchOneStorePurchase goes straight to verification.
     */
    private PurchaseData purchaseData;
    /**
     * Comes only from the server's verification result and is required by storing, finishing and
     * the success report.
     */
    private String purchaseToken;

    PurchaseFlow(StoreConfig appConfig, PurchaseClient mobillClient, BillingApi oneStoreClient, OneStoreDatabaseHelper purchaseStorage) {
        this.appConfig = appConfig;
        this.mobillClient = mobillClient;
        this.oneStoreClient = oneStoreClient;
        this.purchaseStorage = purchaseStorage;
    }

    /**
     * Returns right after starting the first asynchronous step; the outcome arrives later through
     * callback.
     */
    void startPurchase(Activity activity, String itemId, String userId, int requestCode, Iap.PurchaseCallback callback) {
        this.activity = activity;
        this.itemId = itemId;
        this.userId = userId;
        this.requestCode = requestCode;
        this.callback = callback;

        // Built only for the start log entry; none of these values go to the clients.
        Map<String, Object> params = new HashMap<>();
        params.put("appSeq", appConfig.getAppSequence());
        params.put("appName", appConfig.getAppName());
        params.put("serviceZone", appConfig.getServiceZone());
        params.put("store", appConfig.getStoreCode());
        params.put("userId", userId);
        params.put("itemSeq", itemId);
        OneStoreLog.logInfo(LOG_TAG, "Initiate PurchaseFlow", params);
        checkBillingSupport();
    }

    private void checkBillingSupport() {
        // First asynchronous step; its result decides between sign-in, an error, or the item
        // query.
        oneStoreClient.checkSupport(billingSupportListener);
    }

    /**
     * A need-update result maps to the update error code. A need-login result starts sign-in, and
     * the flow resumes from loginListener. Any other failure ends the flow with a generic purchase
     * error, and success moves on to the item query.
     */
    private BillingApi.SupportCallback billingSupportListener = new BillingApi.SupportCallback() {
        @Override
        public void onSupportChecked(ErrorInfo result) {
            if (result.isFailure()) {
                switch (result) {
                    case RESULT_NEED_UPDATE:
                        notifyNeedUpdate(result);
                        break;
                    case RESULT_NEED_LOGIN:
                        requestLogin();
                        break;
                    default:
                        notifyOneStoreError(
                                InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                                "Billing is not supported.",
                                result
                        );
                }
            } else {
                queryItems();
            }
        }
    };

    private void notifyNeedUpdate(ErrorInfo result) {
        notifyOneStoreError(
                InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode(),
                "OneStore service app needs to be installed or updated.",
                result);
    }

    /**
     * Sign-in needs a live activity, so a null activity ends the flow with a developer error
     * instead of calling the store.
     */
    private void requestLogin() {
        if (activity == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Activity cannot be null."
            );
        } else {
            oneStoreClient.requestSignIn(activity, requestCode, loginListener);
        }
    }

    /**
     * A user cancel is reported with the USER_CANCEL code and message; other sign-in failures
     * become a generic purchase error.
     */
    private BillingApi.SignInCallback loginListener = new BillingApi.SignInCallback() {
        @Override
        public void onResult(ErrorInfo result) {
            if (result.isFailure()) {
                switch (result) {
                    case RESULT_USER_CANCELED:
                        notifyOneStoreError(
                                InAppExceptionType.USER_CANCEL.getErrorCode(),
                                InAppExceptionType.USER_CANCEL.getMessage(),
                                result
                        );
                        break;
                    default:
                        notifyOneStoreError(
                                InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                                "OneStore login failed.",
                                result
                        );
                }
            } else {
                // After a successful sign-in the store client is disconnected and the flow
                // continues at the item query without checking billing support again.
                oneStoreClient.disconnect();
                queryItems();
            }
        }
    };


    private void queryItems() {
        mobillClient.queryItemsAsync(itemListListener);
    }

    /**
     * Finds the first server item whose item sequence equals itemId ignoring case; for example,
     * itemId "abc" matches item sequence "ABC". A failed query, a null list or no match ends the
     * flow, the last two with an "Item(...) unavailable." message naming itemId.
     */
    private PurchaseClient.QueryItemsCallback itemListListener = new PurchaseClient.QueryItemsCallback() {
        @Override
        public void onItemsQueried(ApiResult result, List<ItemInfo> items) {
            if (result.isFailure()) {
                notifyMobillError(
                        InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                        "Failed to query items registered on the server.",
                        result
                );
                return;
            }
            if (items != null) {
                for (ItemInfo item : items) {
                    if (itemId.equalsIgnoreCase(item.getItemSeq())) {
                        productId = item.getMarketItemId();
                        queryPurchases();
                        return;
                    }
                }
            }
            String message = String.format("Item(%s) unavailable.", itemId);
            notifyError(
                    InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    message
            );
        }
    };

    /**
     * Both ids are checked before any store purchase query, since later steps match purchases by
     * productId and check payloads against userId.
     */
    private void queryPurchases() {
        if (TextUtils.isEmpty(productId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(userId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty."
            );
        } else {
            // Only the "inapp" product type is queried.
            oneStoreClient.queryPurchases("inapp", purchaseQueryListener);
        }
    }

    /**
     * Looks for an unconsumed purchase of the same product so the flow can resume it instead of
     * charging again. Only the first case-insensitive productId match is examined, because of the
     * break. A failed query ends the flow, and every other path goes on to queryProductDetails.
     */
    private BillingApi.PurchaseListCallback purchaseQueryListener = new BillingApi.PurchaseListCallback() {
        @Override
        public void onPurchases(ErrorInfo result, List<PurchaseData> purchases) {
            if (result.isFailure()) {
                notifyOneStoreError(
                        InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                        "Query purchases failed.",
                        result
                );
                return;
            }
            if (purchases != null) {
                for (PurchaseData purchaseRowData : purchases) {
                    if (productId.equalsIgnoreCase(purchaseRowData.getProductId())) {
                        // Set before the payload is parsed, so the match is kept even if parsing
                        // fails; launchOneStorePurchase will then verify this purchase instead of
                        // starting a new one.
                        purchaseData = purchaseRowData;
                        try {
                            OneStoreCredential developerPayload = new OneStoreCredential(purchaseRowData.getDeveloperPayload());
                            // A payload whose user id does not match means another account bought
                            // this product; the flow stops here with the already-purchased error.
                            if (!developerPayload.verifyUserId(userId)) {
                                InAppExceptionType type = InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT;
                                notifyError(
                                        type.getErrorCode(),
                                        type.getMessage()
                                );
                                return;
                            }
                            // Price and payment sequence are reused only when the payload's app
                            // sequence and service zone match this app; otherwise both stay as
                            // they were.
                            if (developerPayload.verifyAppId(appConfig.getAppSequence(), appConfig.getServiceZone())) {
                                price = developerPayload.getPrice();
                                paymentSeq = developerPayload.getPaymentSequence();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            queryProductDetails();
        }
    };


    /**
     * A price already taken from an existing purchase's payload skips the store query and goes
     * straight to the reservation.
     */
    private void queryProductDetails() {
        if (!TextUtils.isEmpty(price)) {
            reservePurchase();
        } else if (TextUtils.isEmpty(productId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product ID cannot be null or empty."
            );
        } else {
            // Asks for exactly one product, the productId resolved from the item list.
            List<String> productIds = new ArrayList<>();
            productIds.add(productId);
            ProductDetailsParams params = ProductDetailsParams.newBuilder()
                    .setProductIdList(productIds)
                    .setProductType("inapp")
                    .build();
            oneStoreClient.queryProductDetails(params, productDetailsListener);
        }
    }

    /**
     * Takes the price from the first detail whose product id matches productId ignoring case and
     * moves on to the reservation. A null list or no match ends the flow with a message naming
     * productId.
     */
    private BillingApi.ProductDetailsCallback productDetailsListener = new BillingApi.ProductDetailsCallback() {
        @Override
        public void onProductDetails(ErrorInfo result, List<ProductDetail> products) {
            if (result.isFailure()) {
                notifyOneStoreError(
                        InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                        "Query product details failed.",
                        result
                );
                return;
            }
            if (products != null) {
                for (ProductDetail productDetail : products) {
                    if (productId.equalsIgnoreCase(productDetail.getProductId())) {
                        price = productDetail.getPrice();
                        reservePurchase();
                        return;
                    }
                }
            }
            String message = String.format("Failed to get product(%s) details.", productId);
            notifyError(
                    InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    message
            );
        }
    };

    /**
     * Both ids are required. paymentSeq may be null for a new purchase or may come from a resumed
     * purchase's payload, and is passed as it is.
     */
    private void reservePurchase() {
        if (TextUtils.isEmpty(userId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(productId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product ID cannot be null or empty."
            );
        } else {
            ReserveInfo reserveInfo = ReserveInfo.builder()
                    .setPaymentSeq(paymentSeq)
                    .setItemId(productId)
                    .setUserId(userId)
                    .setCountryCode(appConfig.getCountryCode())
                    .build();
            mobillClient.reservePurchaseAsync(reserveInfo, reservationListener);
        }
    }

    /**
     * A failed call and a null reservation both end the flow with different codes. On success the
     * server's paymentSeq, item sequence and access token replace the current values, and all
     * later steps use them.
     */
    private PurchaseClient.ReserveCallback reservationListener = new PurchaseClient.ReserveCallback() {
        @Override
        public void onReserved(ApiResult result, PurchaseInfo2 reservation) {
            if (result.isFailure()) {
                notifyMobillError(
                        InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                        "Purchase reservation failed.",
                        result
                );
            } else if (reservation == null) {
                notifyError(
                        InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                        "Reservation info cannot be null."
                );
            } else {
                paymentSeq = reservation.getPaymentSeq();
                itemId = reservation.getItemSeq();
                accessToken = reservation.getAccessToken();
                launchOneStorePurchase();
            }
        }
    };

    /**
     * With purchaseData already set, the store purchase screen is skipped and the existing
     * purchase goes straight to verification. That path bypasses this method's activity and price
     * checks, but verifyPurchaseData checks price and paymentSeq itself.
     */
    private void launchOneStorePurchase() {
        if (purchaseData != null) {
            verifyPurchaseData();
        } else if (activity == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Activity cannot be null."
            );
        } else if (TextUtils.isEmpty(userId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(productId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(price)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Price cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment sequence cannot be null or empty."
            );
        } else {
            // The payload records app sequence, service zone, payment sequence, price and user id.
            // queryPurchases reads these back through verifyUserId and verifyAppId when an
            // unconsumed purchase is found on a later run.
            OneStoreCredential developerPayload = OneStoreCredential.newBuilder()
                    .setAppSequence(appConfig.getAppSequence())
                    .setServiceZone(appConfig.getServiceZone())
                    .setPaymentSequence(paymentSeq)
                    .setPrice(price)
                    .setUserId(userId)
                    .build();
            OneStoreLogger.logDebug(LOG_TAG, "Developer Payload: " + developerPayload.toJson());

            PurchaseParams param = PurchaseParams.builder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .setDeveloperPayload(developerPayload.toJson()).build();

            // The activity and requestCode go to the store client with the params; the outcome
            // arrives in purchaseListener.
            oneStoreClient.purchase(activity, param, requestCode, purchaseListener);
        }
    }

    /**
     * A user cancel goes to cancelPurchase so the server learns of it. Other failures end the flow
     * with a generic purchase error, and success keeps the returned purchase and verifies it.
     */
    private BillingApi.PurchaseCallback purchaseListener = new BillingApi.PurchaseCallback() {
        @Override
        public void onPurchased(ErrorInfo result, PurchaseData purchaseData) {
            if (result.isFailure()) {
                switch (result) {
                    case RESULT_USER_CANCELED:
                        cancelPurchase();
                        break;
                    default:
                        notifyOneStoreError(
                                InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                                "Purchase failed.",
                                result
                        );
                }
            } else {
                // The qualifier is required because the parameter named purchaseData shadows the
                // field; an unqualified assignment would only reassign the parameter.
                PurchaseFlow.this.purchaseData = purchaseData;
                verifyPurchaseData();
            }
        }
    };

    /**
     * Needs the purchase, user id, price and payment sequence. The raw purchase string is parsed
     * as the receipt JSON and sent with the signature, price, fixed currency "KRW" and userId as
     * the user key.
     */
    private void verifyPurchaseData() {
        if (purchaseData == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase data cannot be null."
            );
        } else if (TextUtils.isEmpty(userId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(price)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Price cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment sequence cannot be null or empty."
            );
        } else {
            JSONObject originJson;
            try {
                // A string that is not valid JSON ends the flow with a "JSON parse error."
                // developer error before any server call.
                originJson = new JSONObject(purchaseData.getPurchaseData());
            } catch (JSONException e) {
                notifyError(
                        InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                        "JSON parse error."
                );
                return;
            }

            PurchaseVerifyInfo verifyInfo = PurchaseVerifyInfo.builder()
                    .setAppSeq(appConfig.getAppSequence())
                    .setPaymentSeq(paymentSeq)
                    .setReceipt(originJson)
                    .setSignature(purchaseData.getPurchaseSignature())
                    .setPrice(price)
                    .setCurrency("KRW")
                    .setUserKey(userId)
                    .build();

            mobillClient.verifyPurchaseAsync(verifyInfo, verifyListener);
        }
    }

    /**
     * A failed call and a missing PurchaseInfo are both reported as a signature verification
     * error. Otherwise the returned purchase token is kept and the purchase is stored locally.
     */
    private PurchaseClient.VerifyCallback verifyListener = new PurchaseClient.VerifyCallback() {
        @Override
        public void onVerified(ApiResult result, PurchaseInfo purchaseInfo) {
            if (result.isFailure() || purchaseInfo == null) {
                notifyMobillError(
                        InAppExceptionType.INAPP_VERIFY_SIGNATURE_ERROR.getErrorCode(),
                        "Purchase verification failed.",
                        result
                );
            } else {
                purchaseToken = purchaseInfo.getPurchaseToken();
                storePurchaseData();
            }
        }
    };

    /**
     * Every value written to the local record must be present, and the record is inserted before
     * consumption. That way a verified purchase stays recorded if consumption or the status change
     * fails, since only finishPurchase deletes it.
     */
    private void storePurchaseData() {
        if (purchaseData == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase data cannot be null."
            );
        } else if (TextUtils.isEmpty(userId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment Sequence cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(price)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Price cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(itemId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product sequence cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(purchaseToken)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase token cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(accessToken)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Access token cannot be null or empty."
            );
        } else {
            purchaseStorage.insertPurchase(
                    purchaseData, userId, paymentSeq, price, itemId, purchaseToken, accessToken, appConfig.getServiceZone()
            );
            consumePurchase();
        }
    }

    /**
     * Only purchaseData and a non-null purchaseToken are checked here, because storePurchaseData
     * has already required the rest.
     */
    private void consumePurchase() {
        if (purchaseData == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase data cannot be null."
            );
        } else if (purchaseToken == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase token cannot be null."
            );
        } else {
            oneStoreClient.consumePurchase(purchaseData, consumeListener);
        }
    }

    /**
     * A consume failure ends the flow with the consume error code and leaves the local record in
     * place; success moves on to finishPurchase.
     */
    private BillingApi.ConsumeCallback consumeListener = new BillingApi.ConsumeCallback() {
        @Override
        public void onConsumed(ErrorInfo result, PurchaseData purchaseData) {
            if (result.isFailure()) {
                notifyOneStoreError(
                        InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
                        "Consumption failed.",
                        result
                );
            } else {
                finishPurchase();
            }
        }
    };

    /**
     * Tells the server the payment is finished, using paymentSeq and the accessToken from the
     * reservation.
     */
    private void finishPurchase() {
        if (purchaseData == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase data cannot be null."
            );
        } else if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment sequence cannot be null or empty."
            );
        } else if (purchaseToken == null) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase token cannot be null."
            );
        } else if (TextUtils.isEmpty(accessToken)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Access token cannot be null or empty."
            );
        } else {
            PurchaseStatusInfo statusInfo = PurchaseStatusInfo.builder()
                    .setPaymentSeq(paymentSeq)
                    .setAccessToken(accessToken)
                    .setPurchaseStatus("FINISH")
                    .build();

            mobillClient.changePurchaseStatusAsync(statusInfo, new PurchaseClient.StatusChangeCallback() {
                @Override
                public void onStatusChanged(ApiResult result) {
                    // Only a successful status change removes the local record by order id and
                    // reports success to the caller.
                    if (!result.isFailure()) {
                        purchaseStorage.deletePurchase(purchaseData.getOrderId());
                        notifySuccess();
                    } else {
                        // For these result codes the stored purchase is removed as well.
                        switch (result.getCode()) {
                            // Any other failure code keeps the local record. All failures, these
                            // two codes included, still reach the caller as a "Purchase finish
                            // failed." error.
                            case 5024:
                            case 5025:
                                purchaseStorage.deletePurchase(purchaseData.getOrderId());
                        }
                        notifyMobillError(
                                InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                                "Purchase finish failed.",
                                result
                        );
                    }
                }
            });
        }
    }

    /**
     * Runs when the user cancels the store purchase screen. A missing paymentSeq is a developer
     * error. A missing accessToken skips the server and reports the cancel directly. Otherwise the
     * server is sent the USER_CLOSE status first.
     */
    private void cancelPurchase() {
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment sequence cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(accessToken)) {
            notifyOneStoreError(
                    InAppExceptionType.USER_CANCEL.getErrorCode(),
                    InAppExceptionType.USER_CANCEL.getMessage(),
                    ErrorInfo.RESULT_USER_CANCELED
            );
        } else {
            PurchaseStatusInfo statusInfo = PurchaseStatusInfo.builder()
                    .setPaymentSeq(paymentSeq)
                    .setAccessToken(accessToken)
                    .setPurchaseStatus("USER_CLOSE")
                    .build();

            mobillClient.changePurchaseStatusAsync(statusInfo, new PurchaseClient.StatusChangeCallback() {
                @Override
                public void onStatusChanged(ApiResult result) {
                    // The status change result is not inspected; the caller always gets the
                    // user-cancel error once the server call returns.
                    notifyOneStoreError(
                            InAppExceptionType.USER_CANCEL.getErrorCode(),
                            InAppExceptionType.USER_CANCEL.getMessage(),
                            ErrorInfo.RESULT_USER_CANCELED
                    );
                }
            });
        }
    }

    /**
     * Checks the three values the caller most needs, then reports success with code 0 and a
     * Purchase built from the flow's fields, with currency fixed to "KRW".
     */
    private void notifySuccess() {
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Payment sequence cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(itemId)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Product sequence cannot be null or empty."
            );
        } else if (TextUtils.isEmpty(purchaseToken)) {
            notifyError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "Purchase token cannot be null or empty."
            );
        } else {
            Purchase purchase = Purchase.newBuilder()
                    .setPaymentSeq(paymentSeq)
                    .setProductSeq(itemId)
                    .setProductId(productId)
                    .setPrice(price)
                    .setPriceCurrencyCode("KRW")
                    .setPurchaseToken(purchaseToken)
                    .build();
            deliverResult(ErrorFactory.createError(0, "Purchase flow successful."), purchase);
        }
    }

    /**
     * Logs the whole current flow state alongside the error, so the log shows how far the chain
     * got, then delivers a result with no Purchase.
     */
    private void notifyError(int errorCode, String detailMessage) {
        OneStoreLog.logIapError(
                LOG_TAG, errorCode, detailMessage, appConfig, userId, productId, itemId, price, paymentSeq, purchaseData, purchaseToken
        );
        deliverResult(ErrorFactory.createError(errorCode, detailMessage), null);
    }

    /**
     * Same as notifyError but carries the store's ErrorInfo into both the log entry and the
     * delivered result.
     */
    private void notifyOneStoreError(int errorCode, String detailMessage, ErrorInfo errorInfo) {
        OneStoreLog.logOneStoreError(
                LOG_TAG, errorCode, detailMessage, errorInfo, appConfig, userId, productId, itemId, price, paymentSeq,
                purchaseData, purchaseToken
        );
        deliverResult(ErrorFactory.createError(errorCode, detailMessage, errorInfo), null);
    }

    /**
     * Same as notifyError but carries the server's ApiResult into both the log entry and the
     * delivered result.
     */
    private void notifyMobillError(int errorCode, String detailMessage, ApiResult apiResult) {
        OneStoreLog.logMobillError(
                LOG_TAG, errorCode, detailMessage, apiResult, appConfig, userId, productId, itemId, price, paymentSeq, purchaseData, purchaseToken
        );
        deliverResult(ErrorFactory.createError(errorCode, detailMessage, apiResult), null);
    }

    /**
     * Every success and failure ends here. The callback runs on the UI thread, and with a null
     * callback the result is dropped without notice.
     */
    private void deliverResult(final IapResult result, final Purchase purchase) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result, purchase);
                }
            }
        });
    }
}
