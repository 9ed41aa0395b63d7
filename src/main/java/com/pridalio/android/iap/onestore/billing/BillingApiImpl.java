/*
 * Wraps BillingHelper behind the BillingApi callbacks, collapsing each helper listener's five
 * outcomes into a single ErrorInfo plus payload. Every public operation except disconnect and
 * handleActivityResult first moves to the UI thread through ensureConnected. That step reuses a
 * live connection or reconnects, then either reports the failure or runs the matching launch
 * method. Shared state is the connected flag, set by the helper's ready listener, and the sign-in
 * and purchase callbacks with their request codes. launchSignIn and launchPurchase store those
 * callbacks and codes before starting a flow, so handleActivityResult can route the Activity
 * result back later.
 */
package com.pridalio.android.iap.onestore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.iap.onestore.billing.installer.StoreInstaller;
import com.pridalio.android.iap.onestore.billing.response.BillingHelper;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.ProductDetail;
import com.pridalio.android.iap.onestore.response.PurchaseData;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

class BillingApiImpl extends BillingApi {

    /**
     * The API version passed as the first argument of every BillingHelper call. It is separate
     * from the caller's request code, which is what handleActivityResult matches.
     */
    private static final int API_VERSION = 5;

    /**
     * Created once per instance and reused across every connect and disconnect cycle.
     */
    private BillingHelper billingHelper = null;
    /**
     * True only between the helper's onConnected and either onDisconnected or a disconnect call;
     * ensureConnected reads it to decide whether a reconnect is needed.
     */
    private boolean connected = false;

    /**
     * Pending sign-in callback and its request code for handleActivityResult; because the callback
     * starts as null, the initial code of 0 never matches.
     */
    private SignInCallback resultCallback = null;
    private int resultRequestCode = 0;
    /**
     * Same pairing for the purchase flow; in handleActivityResult this pair is tested before the
     * sign-in pair.
     */
    private PurchaseCallback purchaseCallback = null;
    private int purchaseRequestCode = 0;

    BillingApiImpl(Context context) {
        billingHelper = new BillingHelper(context);
    }

    private boolean isConnected() {
        return connected;
    }

    /**
     * Runs on the UI thread and neither checks nor changes the connected flag.
     */
    public void showInstallDialog(final Activity activity) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoreInstaller.showDialog(activity);
            }
        });
    }

    /**
     * Unlike ensureConnected, this always goes through connectService, which tears down any
     * current binding first, so calling it while connected still reconnects.
     */
    public void connect(final ConnectCallback callback) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectService(new ConnectedCallback() {
                    @Override
                    public void onConnectResult(ErrorInfo error) {
                        callback.onConnected(error);
                    }
                });
            }
        });
    }

    /**
     * The flag is cleared at once rather than waiting for the helper's onDisconnected, so the next
     * operation reconnects through ensureConnected.
     */
    public void disconnect() {
        billingHelper.disconnect();
        connected = false;
    }

    /**
     * Shared by connect and ensureConnected; the listener reports success or an update requirement
     * to the caller, while a later disconnect only clears the flag.
     */
    private void connectService(final ConnectedCallback callback) {
        BillingHelper.ReadyListener listener = new BillingHelper.ReadyListener() {
            @Override
            public void onConnected() {
                // The flag is set before the callback, so an operation started from inside that
                // callback sees a live connection and skips reconnecting.
                connected = true;
                callback.onConnectResult(ErrorInfo.RESULT_OK);
            }

            @Override
            public void onDisconnected() {
                // Nothing is reported to a caller here; the next operation notices the cleared
                // flag and reconnects.
                connected = false;
            }

            @Override
            public void onUpdateRequired() {
                // connected stays false in this case, so each later operation tries to connect
                // again.
                callback.onConnectResult(ErrorInfo.RESULT_NEED_UPDATE);
            }
        };
        // Closing first means a repeated connect starts from a closed binding; this also resets
        // connected to false until the new listener fires.
        disconnect();
        billingHelper.connect(listener);
    }

    /**
     * The callback gets the connection error when connecting fails, otherwise the outcome mapped
     * by querySupport.
     */
    public void checkSupport(final SupportCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onSupportChecked(error);
                } else {
                    querySupport(callback);
                }
            }
        });
    }

    /**
     * requestCode is stored by launchSignIn only after the connection is ready, so a failed
     * connection leaves any earlier pending sign-in untouched.
     */
    public void requestSignIn(final Activity activity, final int requestCode, final SignInCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onResult(error);
                } else {
                    launchSignIn(activity, requestCode, callback);
                }
            }
        });
    }

    /**
     * On every failure path the purchase argument is null; only the helper's success carries
     * PurchaseData.
     */
    public void purchase(final Activity activity, final PurchaseParams params, final int requestCode, final PurchaseCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onPurchased(error, null);
                } else {
                    launchPurchase(activity, params, requestCode, callback);
                }
            }
        });
    }

    /**
     * productType is passed to the helper unchanged; failures yield a null list rather than an
     * empty one.
     */
    public void queryPurchases(final String productType, final PurchaseListCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onPurchases(error, null);
                } else {
                    launchQueryPurchases(productType, callback);
                }
            }
        });
    }

    /**
     * Failures yield a null list, so callers must check the error before reading the details.
     */
    public void queryProductDetails(final ProductQuery productQuery, final ProductDetailsCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onProductDetails(error, null);
                } else {
                    launchQueryProductDetails(productQuery, callback);
                }
            }
        });
    }

    /**
     * On failure the callback gets null rather than the purchase that was passed in.
     */
    public void consumePurchase(final PurchaseData purchase, final ConsumeCallback callback) {
        ensureConnected(new ReadyCallback() {
            @Override
            public void onReady(ErrorInfo error) {
                if (error.isFailure()) {
                    callback.onConsumed(error, null);
                } else {
                    launchConsume(purchase, callback);
                }
            }
        });
    }

    /**
     * Example: a purchase started with code 1001 and a sign-in with 2002. A result of (1001,
     * RESULT_CANCELED) reports RESULT_USER_CANCELED to the purchase callback, clears it and
     * returns true. A repeated (1001, …) then falls to the sign-in test and, failing that, returns
     * false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = true;
        // Because purchase is tested first, a request code shared by both pending flows is always
        // treated as a purchase result.
        if (requestCode == purchaseRequestCode && purchaseCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The helper parses the Intent and reports through the listener set in
                // launchPurchase; its return value becomes this method's result, and the stored
                // callback is kept.
                ret = billingHelper.handlePurchaseResult(data);
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    purchaseCallback.onPurchased(ErrorInfo.RESULT_USER_CANCELED, null);
                }
                // Clearing the callback stops a later result with the same code from matching the
                // purchase flow again.
                purchaseCallback = null;
            }
        } else if (requestCode == resultRequestCode && resultCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The outcome reaches the caller through the listener built in launchSignIn.
                ret = billingHelper.handleSignInResult(data);
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    resultCallback.onResult(ErrorInfo.RESULT_USER_CANCELED);
                }
                resultCallback = null;
            }
        } else {
            // False tells the host the result belongs to neither flow, for example another
            // screen's request code.
            ret = false;
        }
        return ret;
    }

    /**
     * The flag is checked on the UI thread. When connected, the callback runs there directly;
     * otherwise it runs from the helper's connection listener.
     */
    private void ensureConnected(final ReadyCallback callback) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BillingApiImpl.this.isConnected()) {
                    callback.onReady(ErrorInfo.RESULT_OK);
                } else {
                    BillingApiImpl.this.connectService(new ConnectedCallback() {
                        @Override
                        public void onConnectResult(ErrorInfo error) {
                            callback.onReady(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the helper's five outcomes onto SupportCallback, using fixed ErrorInfo constants for
     * the three special cases and passing onError's value through.
     */
    private void querySupport(final SupportCallback callback) {
        BillingHelper.SupportListener listener = new BillingHelper.SupportListener() {
            @Override
            public void onSuccess() {
                callback.onSupportChecked(ErrorInfo.RESULT_OK);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onSupportChecked(error);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onSupportChecked(ErrorInfo.RESULT_SERVICE_UNAVAILABLE);
            }

            @Override
            public void onSecurityError() {
                callback.onSupportChecked(ErrorInfo.RESULT_SECURITY_ERROR);
            }

            @Override
            public void onUpdateRequired() {
                callback.onSupportChecked(ErrorInfo.RESULT_NEED_UPDATE);
            }
        };
        billingHelper.checkSupport(API_VERSION, listener);
    }

    private void launchSignIn(final Activity activity, final int requestCode, final SignInCallback callback) {
        BillingHelper.SignInListener listener = new BillingHelper.SignInListener() {
            @Override
            public void onSuccess() {
                callback.onResult(ErrorInfo.RESULT_OK);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onResult(error);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(ErrorInfo.RESULT_SERVICE_UNAVAILABLE);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(ErrorInfo.RESULT_SECURITY_ERROR);
            }

            @Override
            public void onUpdateRequired() {
                callback.onResult(ErrorInfo.RESULT_NEED_UPDATE);
            }
        };
        // Stored before the helper starts, because the sign-in screen's result returns later
        // through handleActivityResult; a new sign-in replaces any pending one and its code.
        resultCallback = callback;
        resultRequestCode = requestCode;
        billingHelper.requestSignIn(API_VERSION, activity, requestCode, listener);
    }

    private void launchPurchase(final Activity activity, final PurchaseParams params, final int requestCode, final PurchaseCallback callback) {
        BillingHelper.PurchaseResultListener listener = new BillingHelper.PurchaseResultListener() {
            @Override
            public void onSuccess(PurchaseData purchase) {
                callback.onPurchased(ErrorInfo.RESULT_OK, purchase);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onPurchased(error, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onPurchased(ErrorInfo.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onPurchased(ErrorInfo.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onUpdateRequired() {
                callback.onPurchased(ErrorInfo.RESULT_NEED_UPDATE, null);
            }
        };
        // Same ordering as sign-in: handleActivityResult must already know the code when the
        // purchase screen returns.
        purchaseCallback = callback;
        purchaseRequestCode = requestCode;
        // A missing developer payload is sent as an empty string rather than null;
        // PurchaseParams.build has already required a non-empty product ID and type.
        billingHelper.purchase(API_VERSION, activity, requestCode, params.getProductId(), "", params.getProductType(),
                params.getDeveloperPayload() != null ? params.getDeveloperPayload() : "", "", false, listener);
    }

    private void launchQueryPurchases(final String productType, final PurchaseListCallback callback) {
        BillingHelper.PurchaseListListener listener = new BillingHelper.PurchaseListListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseList, String jsonString) {
                // The raw JSON string from the helper is dropped; only the parsed list reaches the
                // caller.
                callback.onPurchases(ErrorInfo.RESULT_OK, purchaseList);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onPurchases(error, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onPurchases(ErrorInfo.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onPurchases(ErrorInfo.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onUpdateRequired() {
                callback.onPurchases(ErrorInfo.RESULT_NEED_UPDATE, null);
            }
        };
        billingHelper.queryPurchases(API_VERSION, productType, listener);
    }

    private void launchQueryProductDetails(final ProductQuery productQuery, final ProductDetailsCallback callback) {
        BillingHelper.ProductDetailsListener listener = new BillingHelper.ProductDetailsListener() {
            @Override
            public void onSuccess(List<ProductDetail> productDetails) {
                callback.onProductDetails(ErrorInfo.RESULT_OK, productDetails);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onProductDetails(error, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onProductDetails(ErrorInfo.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onProductDetails(ErrorInfo.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onUpdateRequired() {
                callback.onProductDetails(ErrorInfo.RESULT_NEED_UPDATE, null);
            }
        };
        // The product IDs are copied into a new ArrayList before the call, so the helper gets a
        // list separate from the query's own collection.
        ArrayList<String> productIdList = new ArrayList<>(productQuery.getProductIds());
        billingHelper.queryProductDetails(API_VERSION, productIdList, productQuery.getProductType(), listener);
    }

    private void launchConsume(final PurchaseData purchase, final ConsumeCallback callback) {
        BillingHelper.ConsumeListener listener = new BillingHelper.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchase) {
                // This purchase is the listener's parameter, which shadows the argument of
                // launchConsume, so the caller receives the object the helper reports.
                callback.onConsumed(ErrorInfo.RESULT_OK, purchase);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onConsumed(error, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onConsumed(ErrorInfo.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onConsumed(ErrorInfo.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onUpdateRequired() {
                callback.onConsumed(ErrorInfo.RESULT_NEED_UPDATE, null);
            }
        };
        billingHelper.consumePurchase(API_VERSION, purchase, listener);
    }

    /**
     * Bridges connectService to its two users, connect and ensureConnected, with the connection's
     * ErrorInfo.
     */
    public interface ConnectedCallback {

        void onConnectResult(ErrorInfo error);
    }

    /**
     * Outcome of ensureConnected: RESULT_OK when already or newly connected, otherwise the
     * connection's error.
     */
    private interface ReadyCallback {

        void onReady(ErrorInfo error);
    }
}
