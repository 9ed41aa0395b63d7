/*
 * Stand-in for the closed billing library that serves every store but ONESTORE (not served by any
 * registry). It knows the items in neiap-items.json (this folder's resource), answers unpaid: no
 * purchase through it is ever paid, and it holds no unconsumed or incomplete purchase. Results
 * reach the caller's callback on the main thread, as a JSONObject or a JSONArray.
 */
package com.nhnent.mobill.api.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhnent.common.INECallback;
import com.nhnent.common.INEResult;
import com.nhnent.mobill.api.exception.InAppExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the registered user, app id, market and phase in static fields that
 * InAppConfigurationManager reads. requestPurchase, queryItems and queryTCConsoleItems load
 * neiap-items.json, keep the rows of the registered market (compared ignoring case), and answer
 * INAPP_INITIALIZED_ERROR until the app id, market id and user id are set. requestPurchase answers
 * INAPP_DEVELOPER_ERROR for an unknown itemSeq and INAPP_PURCHASE_ERROR while paid is false;
 * otherwise its receipt takes its price and currency from the file, not from the Item. Each answer
 * is posted to the main looper, so the callback runs there after the call returns.
 */
public final class NEIAP {
    private static final String ITEMS = "neiap-items.json";

    static String userId;
    static long appId;
    static String marketId;
    static InAppServer serverPhase = InAppServer.REAL;
    /** Set only by test code in this package; nothing else makes a purchase paid. */
    static boolean paid;

    private NEIAP() {
    }

    /** One item to buy. */
    public static final class Item {
        final long itemSeq;
        final String currency;
        final float price;

        Item(long itemSeq, String currency, float price) {
            this.itemSeq = itemSeq;
            this.currency = currency;
            this.price = price;
        }
    }

    public static void registerUserId(String id) {
        userId = id;
    }

    public static void registerAppId(long id) {
        appId = id;
    }

    public static void registerMarketId(String id) {
        marketId = id;
    }

    public static void registerServerPhase(InAppServer phase) {
        serverPhase = phase;
    }

    public static Item createItem(long itemSeq, String currency, float price) {
        return new Item(itemSeq, currency, price);
    }

    public static void requestPurchase(Activity activity, Item item, INECallback callback) {
        try {
            JSONObject found = null;
            JSONArray items = marketItems();
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getLong("itemSeq") == item.itemSeq) {
                    found = items.getJSONObject(i);
                }
            }
            if (found == null) {
                answer(callback, InAppExceptionType.INAPP_DEVELOPER_ERROR, "No item " + item.itemSeq + ".", null);
            } else if (!paid) {
                answer(callback, InAppExceptionType.INAPP_PURCHASE_ERROR, "The payment was not made.", null);
            } else {
                JSONObject receipt = new JSONObject()
                        .put("itemSeq", item.itemSeq)
                        .put("price", found.getDouble("price"))
                        .put("currency", found.getString("currency"))
                        .put("paymentSeq", String.valueOf(System.currentTimeMillis()))
                        .put("purchaseToken", UUID.randomUUID().toString());
                answer(callback, null, null, receipt);
            }
        } catch (Exception e) {
            answer(callback, InAppExceptionType.INAPP_INITIALIZED_ERROR, e.getMessage(), null);
        }
    }

    public static void queryIncompletePurchases(Activity activity, INECallback callback) {
        answer(callback, null, null, new JSONArray());
    }

    public static void queryItems(Activity activity, INECallback callback) {
        try {
            answer(callback, null, null, marketItems());
        } catch (Exception e) {
            answer(callback, InAppExceptionType.INAPP_INITIALIZED_ERROR, e.getMessage(), null);
        }
    }

    /** The items registered for the app: the console knows no store price. */
    public static void queryTCConsoleItems(Activity activity, INECallback callback) {
        try {
            JSONArray items = marketItems();
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).remove("price");
                items.getJSONObject(i).remove("currency");
            }
            answer(callback, null, null, items);
        } catch (Exception e) {
            answer(callback, InAppExceptionType.INAPP_INITIALIZED_ERROR, e.getMessage(), null);
        }
    }

    public static void processesIncompletePurchases(Activity activity, INECallback callback) {
        try {
            answer(callback, null, null, new JSONObject()
                    .put("successList", new JSONArray())
                    .put("failList", new JSONArray()));
        } catch (JSONException e) {
            answer(callback, InAppExceptionType.INAPP_INITIALIZED_ERROR, e.getMessage(), null);
        }
    }

    /** The data file's items of the registered market, in the callers' item form. */
    private static JSONArray marketItems() throws IOException, JSONException {
        if (appId == 0 || marketId == null || userId == null) {
            throw new IllegalStateException("Register the app id, market id and user id first.");
        }
        JSONArray all;
        try (InputStream in = NEIAP.class.getResourceAsStream(ITEMS)) {
            all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (marketId.equalsIgnoreCase(item.getString("marketId"))) {
                items.put(new JSONObject()
                        .put("itemSeq", item.getLong("itemSeq"))
                        .put("price", item.getDouble("price"))
                        .put("currency", item.getString("currency"))
                        .put("itemName", item.getString("itemName"))
                        .put("marketItemId", item.getString("marketItemId")));
            }
        }
        return items;
    }

    private static void answer(final INECallback callback, InAppExceptionType error, String detail, final Object data) {
        final INEResult result = error == null ? new INEResult(0, "Success.")
                : new INEResult(error.getErrorCode(), error.getMessage() + " " + detail);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result, data);
            }
        });
    }
}
