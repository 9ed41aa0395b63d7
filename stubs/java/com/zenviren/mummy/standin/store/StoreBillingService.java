/*
 * Stand-in for the store app's billing service (a billing host, not rebuilt): what the OneStore
 * BillingHelper binds to. It knows the products in store-products.json (resource beside this
 * class), owns nothing at first and answers unpaid: a purchase request is refused, so no purchase
 * through it is ever paid. Only test code in this package can make it paid. A signed-in store user
 * is assumed; test code can sign the user out, and the store's sign-in screen signs in again.
 * Answers are Bundles and Intents with the store's keys (responseCode, productDetailList,
 * purchaseData, purchaseSignature, ...).
 */
package com.zenviren.mummy.standin.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_NEED_LOGIN = 10;
    public static final int RESULT_NEED_UPDATE = 11;
    public static final String ACTION_SIGN_IN = "com.zenviren.mummy.standin.store.SIGN_IN";
    public static final String ACTION_PURCHASE = "com.zenviren.mummy.standin.store.PURCHASE";
    private static final int API_VERSION = 5;

    /** Set only by test code in this package. */
    static boolean paid;
    static boolean signedIn = true;
    /** Owned, unconsumed purchases by order id: the purchase JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static int nextOrder = 1;

    private StoreBillingService() {
    }

    /** Binds to the store app's service; the stand-in store is always installed. */
    public static StoreBillingService bind(Context context) {
        return new StoreBillingService();
    }

    public int isBillingSupported(int apiVersion, String packageName) {
        return apiVersion != API_VERSION ? RESULT_NEED_UPDATE : signedIn ? RESULT_OK : RESULT_NEED_LOGIN;
    }

    public Bundle getSignInIntent(int apiVersion, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", RESULT_OK);
        bundle.putParcelable("signInIntent", new Intent(ACTION_SIGN_IN));
        return bundle;
    }

    /** What the store's sign-in screen returns once the user has signed in there. */
    public static Intent signInScreenResult() {
        signedIn = true;
        return new Intent().putExtra("responseCode", RESULT_OK);
    }

    public Bundle getProductDetails(int apiVersion, String packageName, ArrayList<String> productIds, String productType) {
        Bundle bundle = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            JSONArray products = products();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (productIds.contains(product.getString("productId"))) {
                    details.add(new JSONObject(product.toString()).put("type", productType).toString());
                }
            }
            bundle.putInt("responseCode", RESULT_OK);
            bundle.putStringArrayList("productDetailList", details);
        } catch (IOException | JSONException e) {
            bundle.putInt("responseCode", RESULT_ERROR);
        }
        return bundle;
    }

    public synchronized Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                                                 String productType, String developerPayload, String gameUserId,
                                                 boolean promotionApplicable) {
        Bundle bundle = new Bundle();
        int code = RESULT_OK;
        try {
            if (!signedIn) {
                code = RESULT_NEED_LOGIN;
            } else if (product(productId) == null || ownedProduct(packageName, productId) || !paid) {
                code = RESULT_ERROR;
            } else {
                bundle.putParcelable("purchaseIntent", new Intent(ACTION_PURCHASE)
                        .putExtra("packageName", packageName)
                        .putExtra("productId", productId)
                        .putExtra("developerPayload", developerPayload));
            }
        } catch (IOException | JSONException e) {
            code = RESULT_ERROR;
        }
        bundle.putInt("responseCode", code);
        return bundle;
    }

    /** What the store's purchase screen returns once the user has paid there. */
    static synchronized Intent purchaseScreenResult(Intent purchaseIntent) throws JSONException {
        String orderId = "STAND-IN-ORDER-" + nextOrder++;
        String json = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", purchaseIntent.getStringExtra("packageName"))
                .put("productId", purchaseIntent.getStringExtra("productId"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", purchaseIntent.getStringExtra("developerPayload"))
                .toString();
        owned.put(orderId, json);
        return new Intent().putExtra("responseCode", RESULT_OK)
                .putExtra("purchaseData", json).putExtra("purchaseSignature", signature(json));
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String productType) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : owned.values()) {
            if (json.equals(ownedJson(json, packageName))) {
                data.add(json);
                signatures.add(signature(json));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", signedIn ? RESULT_OK : RESULT_NEED_LOGIN);
        bundle.putStringArrayList("purchaseDataList", data);
        bundle.putStringArrayList("purchaseSignatureList", signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseData) {
        try {
            return owned.remove(new JSONObject(purchaseData).getString("orderId")) != null ? RESULT_OK : RESULT_ERROR;
        } catch (JSONException e) {
            return RESULT_ERROR;
        }
    }

    /** Forgets every purchase and signs the user in again. */
    static synchronized void reset() {
        owned.clear();
        paid = false;
        signedIn = true;
    }

    /** The purchase JSON when it is the given app's, else null. */
    private static String ownedJson(String json, String packageName) {
        try {
            return new JSONObject(json).getString("packageName").equals(packageName) ? json : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean ownedProduct(String packageName, String productId) throws JSONException {
        for (String json : owned.values()) {
            JSONObject purchase = new JSONObject(json);
            if (purchase.getString("packageName").equals(packageName) && purchase.getString("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private static String signature(String json) {
        return Integer.toHexString(json.hashCode());
    }

    private static JSONObject product(String productId) throws IOException, JSONException {
        JSONArray products = products();
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray products() throws IOException, JSONException {
        try (InputStream in = StoreBillingService.class.getResourceAsStream("store-products.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
