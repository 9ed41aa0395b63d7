/*
 * Each request method first checks that the service is bound, then checks the store's response
 * code, and calls the listener's onSuccess only when both pass; failures go to one of the Listener
 * callbacks instead. Sign-in and purchase take two steps: the request stores its listener in a
 * field and starts the store's screen, and the matching handle call, given the activity's result
 * Intent, takes that listener back and clears it. connect must run before any request, and after
 * disconnect requests report the service as unavailable.
 */
package com.pridalio.android.iap.onestore.billing.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.OneStoreException;
import com.pridalio.android.iap.onestore.response.ProductDetail;
import com.pridalio.android.iap.onestore.response.ProductDetailsResult;
import com.pridalio.android.iap.onestore.response.PurchaseData;
import com.pridalio.android.iap.onestore.response.PurchaseResult;
import com.pridalio.android.iap.onestore.response.SecurityErrorException;
import com.pridalio.android.iap.onestore.response.UpdateRequiredException;
import com.zenviren.mummy.standin.store.StoreBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The link to the store app's billing service: binds to it, sends each request with the API
 * version and this app's package name, and turns the store's answers into listener calls.
 * Sign-in and purchase run on the store's screens, whose results come back through
 * {@link #handleSignInResult(Intent)} and {@link #handlePurchaseResult(Intent)}.
 */
public class BillingHelper {

    private final Context context;
    /**
     * Null until connect binds the service, and null again after disconnect; isAvailable reads it
     * before every request.
     */
    private StoreBillingService service;
    /**
     * Set only between requestSignIn starting the sign-in screen and handleSignInResult; a second
     * request before the result replaces the first listener.
     */
    private SignInListener signInListener;
    /**
     * Set only between purchase starting the purchase screen and handlePurchaseResult, with the
     * same one-pending-at-a-time rule as the sign-in listener.
     */
    private PurchaseResultListener purchaseListener;

    public BillingHelper(Context context) {
        this.context = context;
    }

    /**
     * A null binding is reported as an update being needed, not as an unavailable service; the
     * listener is told synchronously either way.
     */
    public void connect(ReadyListener listener) {
        service = StoreBillingService.bind(context);
        if (service == null) {
            listener.onUpdateRequired();
        } else {
            listener.onConnected();
        }
    }

    /**
     * Drops the binding without telling any listener, so later requests end in
     * onServiceUnavailable.
     */
    public void disconnect() {
        service = null;
    }

    public void checkSupport(int apiVersion, SupportListener listener) {
        // The && order matters: the service is read only after isAvailable has confirmed it is
        // bound.
        if (isAvailable(listener) && isSuccess(service.isBillingSupported(apiVersion, context.getPackageName()), listener)) {
            listener.onSuccess();
        }
    }

    public void requestSignIn(int apiVersion, Activity activity, int requestCode, SignInListener listener) {
        if (isAvailable(listener)) {
            Bundle answer = service.getSignInIntent(apiVersion, context.getPackageName());
            if (isSuccess(answer.getInt("responseCode"), listener)) {
                signInListener = listener;
                // The listener is stored before the screen starts so that the result, delivered
                // later to the activity, can find it.
                activity.startActivityForResult((Intent) answer.getParcelable("signInIntent"), requestCode);
            }
        }
    }

    /**
     * Returns false when no sign-in is pending or the Intent is null, so the caller can pass on
     * results that are not this helper's; the listener is cleared first in every case, so one
     * result is handled only once.
     */
    public boolean handleSignInResult(Intent data) {
        SignInListener listener = signInListener;
        signInListener = null;
        if (listener == null || data == null) {
            return false;
        }
        // A result with no responseCode extra reads as -1, which ErrorInfo.fromCode maps to
        // RESULT_ERROR, so it reaches onError.
        if (isSuccess(data.getIntExtra("responseCode", -1), listener)) {
            listener.onSuccess();
        }
        return true;
    }

    public void purchase(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                         String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                         PurchaseResultListener listener) {
        if (isAvailable(listener)) {
            Bundle answer = service.getPurchaseIntent(apiVersion, context.getPackageName(), productId, productName,
                    productType, developerPayload, gameUserId, promotionApplicable);
            if (isSuccess(answer.getInt("responseCode"), listener)) {
                purchaseListener = listener;
                activity.startActivityForResult((Intent) answer.getParcelable("purchaseIntent"), requestCode);
            }
        }
    }

    public boolean handlePurchaseResult(Intent data) {
        PurchaseResultListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null || data == null) {
            return false;
        }
        try {
            // Each checked failure from reading the result or parsing its JSON is routed to one
            // listener callback below, and true is still returned because the result belonged to
            // this helper.
            PurchaseResult result = new PurchaseResult(data);
            listener.onSuccess(new PurchaseData(result.getPurchaseData(), result.getPurchaseSignature()));
        } catch (OneStoreException e) {
            listener.onError(e.getErrorInfo());
        } catch (UpdateRequiredException e) {
            listener.onUpdateRequired();
        } catch (SecurityErrorException e) {
            listener.onSecurityError();
        } catch (JSONException e) {
            listener.onError(ErrorInfo.IAP_ERROR_DATA_PARSING);
        }
        return true;
    }

    public void queryPurchases(int apiVersion, String productType, PurchaseListListener listener) {
        if (!isAvailable(listener)) {
            return;
        }
        Bundle answer = service.getPurchases(apiVersion, context.getPackageName(), productType);
        if (isSuccess(answer.getInt("responseCode"), listener)) {
            List<String> data = answer.getStringArrayList("purchaseDataList");
            List<String> signatures = answer.getStringArrayList("purchaseSignatureList");
            List<PurchaseData> purchases = new ArrayList<>();
            try {
                // Data and signature lists are paired by index; one unreadable entry fails the
                // whole query with IAP_ERROR_DATA_PARSING, and no partial list is delivered.
                for (int i = 0; i < data.size(); i++) {
                    purchases.add(new PurchaseData(data.get(i), signatures.get(i)));
                }
            } catch (JSONException e) {
                listener.onError(ErrorInfo.IAP_ERROR_DATA_PARSING);
                return;
            }
            // The second argument holds the raw purchase JSON strings as one JSON array of
            // strings; for example, two purchases give a two-element array of their texts.
            listener.onSuccess(purchases, new JSONArray(data).toString());
        }
    }

    public void queryProductDetails(int apiVersion, ArrayList<String> productIds, String productType,
                                    ProductDetailsListener listener) {
        if (!isAvailable(listener)) {
            return;
        }
        try {
            // Failures here arrive as exceptions from reading the store's answer rather than as a
            // response code, so isSuccess is not used.
            listener.onSuccess(new ProductDetailsResult(
                    service.getProductDetails(apiVersion, context.getPackageName(), productIds, productType)).getProductDetails());
        } catch (OneStoreException e) {
            listener.onError(e.getErrorInfo());
        } catch (UpdateRequiredException e) {
            listener.onUpdateRequired();
        } catch (SecurityErrorException e) {
            listener.onSecurityError();
        }
    }

    public void consumePurchase(int apiVersion, PurchaseData purchase, ConsumeListener listener) {
        if (isAvailable(listener)
                && isSuccess(service.consumePurchase(apiVersion, context.getPackageName(), purchase.getPurchaseData()), listener)) {
            listener.onSuccess(purchase);
        }
    }

    /**
     * Reports onServiceUnavailable itself, so callers only need to stop when it returns false.
     */
    private boolean isAvailable(Listener listener) {
        if (service == null) {
            listener.onServiceUnavailable();
        }
        return service != null;
    }

    /**
     * Passes a failure code to the listener and returns false, or returns true for success.
     */
    private static boolean isSuccess(int responseCode, Listener listener) {
        // Code 11 becomes RESULT_NEED_UPDATE and goes to onUpdateRequired, while code 1,
        // RESULT_USER_CANCELED, falls to the default branch and goes to onError.
        ErrorInfo errorInfo = ErrorInfo.fromCode(responseCode);
        switch (errorInfo) {
            case RESULT_OK:
                return true;
            case RESULT_SERVICE_UNAVAILABLE:
                listener.onServiceUnavailable();
                break;
            case RESULT_SECURITY_ERROR:
                listener.onSecurityError();
                break;
            case RESULT_NEED_UPDATE:
                listener.onUpdateRequired();
                break;
            default:
                listener.onError(errorInfo);
        }
        return false;
    }

    public interface ReadyListener {
        void onConnected();

        void onDisconnected();

        void onUpdateRequired();
    }

    /** The failures every store request can end in. */
    public interface Listener {
        void onError(ErrorInfo error);

        void onServiceUnavailable();

        void onSecurityError();

        void onUpdateRequired();
    }

    public interface SupportListener extends Listener {
        void onSuccess();
    }

    public interface SignInListener extends Listener {
        void onSuccess();
    }

    public interface PurchaseResultListener extends Listener {
        void onSuccess(PurchaseData purchase);
    }

    public interface PurchaseListListener extends Listener {
        void onSuccess(List<PurchaseData> purchases, String jsonString);
    }

    public interface ProductDetailsListener extends Listener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface ConsumeListener extends Listener {
        void onSuccess(PurchaseData purchase);
    }
}
