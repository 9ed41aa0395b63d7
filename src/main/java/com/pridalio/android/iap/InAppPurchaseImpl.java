/*
 * Routes billing requests either to a second implementation loaded by class name or to the static
 * NEIAP API, depending on the registered market id. The register methods keep the app id, market
 * id, server phase, user id and debug flag locally and also pass them to NEIAP. When the market id
 * matches ONESTORE, each request builds a fresh adapter from that stored state, so registration
 * must happen before requests. Every NEIAP reply becomes one callback carrying either the JSON
 * data or an InAppPurchaseException, never both.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.nhnent.common.INECallback;
import com.nhnent.common.INEResult;
import com.nhnent.mobill.api.core.InAppMarket;
import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.core.NEIAP;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.nhnent.mobill.util.DebugLog;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.util.Reflection;

import org.json.JSONArray;
import org.json.JSONObject;

class InAppPurchaseImpl implements InAppPurchase {

    static final String CALLBACK_KEY = "callbackId";
    static final String ITEM_KEY = "item";

    static final String ITEM_NONE_CURRENCY = "N/A";
    static final float ITEM_NONE_PRICE = 0F;

    private String mUserId;
    private long mAppId;
    private String mMarketId;
    /**
     * Starts as REAL, and that value is what the adapter receives when registerServerPhase was
     * never called.
     */
    private InAppServer mServerPhase = InAppServer.REAL;
    private boolean mIsDebuggable;

    @Override
    public void registerUserId(String userId) {
        this.mUserId = userId;
        NEIAP.registerUserId(userId);
    }

    @Override
    public void requestPurchase(Activity activity, long productSeq, String currencyType, float price, final PurchaseCallback callback) {
        // isSupportedV2 ignores case and returns false for a null market id, so getInAppPurchaseV2
        // below only runs with a non-null id. On the adapter path the currency and price arguments
        // are dropped and the three-argument overload is called instead.
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                // The caller's callback goes straight to the adapter, so the reply data is
                // whatever the adapter produces.
                inAppPurchase.requestPurchase(activity, productSeq, callback);
            } else {
                // A null adapter means the class could not be created. The caller still gets
                // exactly one callback, reporting UNSUPPORTED_MARKET together with the current
                // market id.
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            // createItem receives the caller's currency and price exactly as given, with no check
            // on them here.
            NEIAP.requestPurchase(activity, NEIAP.createItem(productSeq, currencyType, price), new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                    // On failure the NEIAP result code and string become the exception and data is
                    // passed as null. On success data is cast to JSONObject, so a reply of any
                    // other type throws ClassCastException inside this callback.
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        JSONObject jsonObject = (JSONObject) data;
                        callback.onCallback(jsonObject, null);
                    }
                }
            });
        }
    }

    @Override
    public void requestPurchase(Activity activity, long productSeq, final PurchaseCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                inAppPurchase.requestPurchase(activity, productSeq, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            // With no known price, this overload fills the item with ITEM_NONE_CURRENCY and
            // ITEM_NONE_PRICE, that is "N/A" and 0.
            NEIAP.requestPurchase(activity, NEIAP.createItem(productSeq, ITEM_NONE_CURRENCY, ITEM_NONE_PRICE), new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        JSONObject jsonObject = (JSONObject) data;
                        callback.onCallback(jsonObject, null);
                    }
                }
            });
        }
    }

    @Override
    public void queryPurchases(Activity activity, final PurchaseListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryPurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            // On this path, querying current purchases maps to NEIAP.queryIncompletePurchases, and
            // a successful reply is cast to JSONArray.
            NEIAP.queryIncompletePurchases(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.queryIncompletePurchases.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        JSONArray jsonArray = (JSONArray)data;
                        callback.onCallback(jsonArray, null);
                    }
                }
            });
        }
    }

    @Override
    public void queryItems(Activity activity, final ItemListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            // Uses the same failure/success split as the purchase calls, but a successful reply is
            // treated as a JSONArray of items.
            NEIAP.queryItems(activity, new INECallback() {

                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.queryItems.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        JSONArray jsonArray = (JSONArray)data;
                        callback.onCallback(jsonArray, null);
                    }
                }
            });
        }
    }

    @Override
    public void queryTCConsoleItems(Activity activity, final ItemListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryTCConsoleItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            // Mirrors queryItems, except that the NEIAP call and log tag are queryTCConsoleItems.
            // The reply is again cast to JSONArray.
            NEIAP.queryTCConsoleItems(activity, new INECallback() {

                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.queryTCConsoleItems.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        JSONArray jsonArray = (JSONArray)data;
                        callback.onCallback(jsonArray, null);
                    }
                }
            });
        }
    }

    @Override
    public void processesIncompletePurchases(Activity activity, final IncompletePurchasesCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);
            if (inAppPurchase != null) {
                inAppPurchase.processesIncompletePurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)
                ));
            }
        } else {
            NEIAP.processesIncompletePurchases(activity, new INECallback() {

                @Override
                public void onCallback(INEResult result, Object data) {
                    DebugLog.i("NEIAP.processesIncompletePurchases.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(
                                result.getResultCode(), result.getResultString()
                        ));
                    } else {
                        // Unlike the query methods, a successful reply here is cast to a single
                        // JSONObject.
                        JSONObject jsonObject = (JSONObject)data;
                        callback.onCallback(jsonObject, null);
                    }
                }
            });
        }
    }

    @Override
    public void registerAppId(long appId) {
        this.mAppId = appId;
        NEIAP.registerAppId(appId);
    }

    @Override
    public void registerMarketId(String marketId) {
        // A null or empty id is ignored and the previous id, possibly null, stays. Otherwise the
        // id is uppercased before it is stored and sent, so "abc" becomes "ABC".
        if (!TextUtils.isEmpty(marketId)) {
            this.mMarketId = marketId.toUpperCase();
            NEIAP.registerMarketId(mMarketId);
        }
    }

    @Override
    public void registerServerPhase(InAppServer serverPhase) {
        this.mServerPhase = serverPhase;
        NEIAP.registerServerPhase(serverPhase);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this.mIsDebuggable = isDebugMode;
        // Logging is switched through static DebugLog calls rather than per instance. The flag is
        // also copied into each adapter built later.
        if (mIsDebuggable) {
            DebugLog.enableLog();
        } else {
            DebugLog.disableLog();
        }
    }

    /**
     * Calling equalsIgnoreCase on the constant keeps a null marketId from throwing, since null
     * simply yields false.
     */
    private boolean isSupportedV2(String marketId) {
        return InAppMarket.ONESTORE.getMarketId().equalsIgnoreCase(marketId);
    }

    private InAppPurchase getInAppPurchaseV2(String marketId) {
        InAppPurchase inAppPurchase = null;
        // This repeats the isSupportedV2 test but calls equalsIgnoreCase on the argument itself,
        // which therefore must not be null.
        if (marketId.equalsIgnoreCase(InAppMarket.ONESTORE.getMarketId())) {
            try {
                // The adapter is created by reflection from its class name. If it cannot be found,
                // accessed or instantiated, the exception is printed and null is returned, which
                // the callers report as UNSUPPORTED_MARKET.
                String clazz = "com.pridalio.android.iap.legacy.IapLegacyAdapter";
                inAppPurchase = (InAppPurchase) Reflection.newInstance(clazz);
                // Each call yields a new adapter seeded with the state registered so far, so later
                // register calls reach only adapters created after them. userId or marketId is
                // passed as null if it was never set.
                inAppPurchase.registerAppId(mAppId);
                inAppPurchase.registerMarketId(mMarketId);
                inAppPurchase.registerServerPhase(mServerPhase);
                inAppPurchase.registerUserId(mUserId);
                inAppPurchase.setDebugMode(mIsDebuggable);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return inAppPurchase;
    }
}
