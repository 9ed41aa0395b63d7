/*
 * Declares the purchase API: the user, app, market and server phase are registered first, and
 * purchases or item lists are then requested through callbacks. Each callback carries the JSON
 * result and an exception.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.nhnent.mobill.api.core.InAppServer;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The in-app purchase API that {@link InAppPurchases#InAppPurchase} offers. Results arrive as JSON,
 * or with an {@link InAppPurchaseException} on failure.
 */
public interface InAppPurchase {

    void registerUserId(String userId);

    void registerAppId(long appId);

    void registerMarketId(String marketId);

    void registerServerPhase(InAppServer serverPhase);

    void setDebugMode(boolean isDebugMode);

    void requestPurchase(Activity activity, long productSeq, String currencyType, float price, PurchaseCallback callback);

    /**
     * Same as the overload above, but without a currency type or price.
     */
    void requestPurchase(Activity activity, long productSeq, PurchaseCallback callback);

    void queryPurchases(Activity activity, PurchaseListCallback callback);

    void queryItems(Activity activity, ItemListCallback callback);

    void queryTCConsoleItems(Activity activity, ItemListCallback callback);

    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);

    /**
     * Single-purchase results come as a JSONObject, list results as a JSONArray.
     */
    interface PurchaseCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    interface PurchaseListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    interface ItemListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    interface IncompletePurchasesCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }
}
