/*
 * Gates in-app purchase calls behind a Purchasable adapter that is loaded by reflection, and
 * passes the results to caller callbacks. init looks up the "IAP" adapter and checks that the
 * launching info holds a numeric app id for the current store code. Only after both succeed does
 * it initialize the adapter and set mInitialized. Each request method checks, in order, that the
 * adapter exists, that init succeeded and that the user is logged in. It then pushes the current
 * zone, log flag, app id, store code and user id into the adapter before making its call. A
 * successful purchase is also broadcast to registered listeners, and launching-info updates set
 * the log flag from the remote log policy.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebasePurchase extends GamebaseModule {
    /**
     * Log Tag
     */
    private static final String TAG = GamebasePurchase.class.getSimpleName();
    /**
     * Exception Error Domain
     */
    private static final String DOMAIN = GamebasePurchase.class.getCanonicalName();

    /**
     * Provider name that getPurchaseUserId compares, ignoring case, against the last logged-in
     * provider; on a match, that provider's own user id is used for purchases.
     */
    private static final String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Stays null when no adapter is found at init; request methods then report a not-supported
     * error instead of calling it.
     */
    private Purchasable mPurchase = null;
    /**
     * True only after init found the adapter and a nonzero app id and called the adapter's init;
     * while false, request methods refuse with code 4001.
     */
    private boolean mInitialized = false;

    /**
     * A copy-on-write set, so listeners may be added or removed while onPurchaseComplete iterates;
     * the loop sees the set as it was when iteration began. Adding the same listener twice keeps
     * one entry.
     */
    private Set<OnPurchaseListener> apiListeners = new CopyOnWriteArraySet<>();
    /**
     * Passed to the adapter on every request; set by onLaunchingInfoUpdate from the remote log
     * policy and false until then.
     */
    private boolean mEnableLog = false;

    private GamebasePurchase() {
    }

    public void addOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.add(listener);
    }

    public void removeOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.remove(listener);
    }

    public void removeAllOnPurchaseListener() {
        apiListeners.clear();
    }

    /**
     * Calls only the listeners that also implement OnPurchaseCompleteListener, giving each the
     * current store code and the receipt; other listeners are skipped.
     */
    private void onPurchaseComplete(PurchasableReceipt purchaseReceipt) {
        for (OnPurchaseListener listener : apiListeners) {
            if (listener instanceof OnPurchaseCompleteListener) {
                String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
                ((OnPurchaseCompleteListener) listener).onPurchaseComplete(storeCode, purchaseReceipt);
            }
        }
    }

    private GamebaseException newErrorNotSupported() {
        // Shared by all request methods for the case where no adapter was loaded at init.
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 10, "Purchase adapter is not exist");
    }

    String getPurchaseUserId() {
        String purchaseUid;
        final String lastLoggedInProvider = GamebaseAuth.getInstance().getLastLoggedInProvider();

        // equalsIgnoreCase returns false for a null argument, so when no login provider is
        // recorded the general Gamebase user id is used.
        if (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(lastLoggedInProvider)) {
            purchaseUid = GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID);
        } else {
            purchaseUid = GamebaseAuth.getInstance().getUserId();
        }
        return purchaseUid;
    }

    /**
     * Reads the IAP id string for the store code from the launching info and parses it as a long.
     * Any exception is logged and yields 0, for example missing launching info, a null id, or text
     * such as "abc" (NumberFormatException). "12345" yields 12345. Callers treat 0 as meaning no
     * IAP app id, so an id of "0" also counts as absent.
     */
    long getPurchaseAppId(String storeCode) {
        long appId = 0;
        try {
            LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();
            String appIdString = launchingInfo.getIapId(storeCode);
            appId = Long.parseLong(appIdString);
        } catch (Exception e) {
            Logger.i(TAG, "[Exception] AppID is not valid : " + e.getMessage() + "(storeCode: " + storeCode + ")");
        }
        return appId;
    }

    void init(Activity activity) {
        Logger.d(TAG, "initializePurchase()");

        // re-initialize
        if (mInitialized) {
            // Re-initialization first drops the old adapter and flag, so if the lookup below
            // fails, mPurchase stays null and requests report not-supported.
            mInitialized = false;
            mPurchase = null;
        }

        // 1. Get Purchase Instance
        try {
            // Looks up the adapter by name through reflection; a ReflectionException means the
            // module is not packaged, which is logged as a normal case, and init returns with
            // mPurchase still null.
            mPurchase = PurchaseProvider.newPurchasable("IAP");
        } catch (ReflectionException e) {
            Logger.d(TAG, "There is not purchase module in this project");
            return;
        }

        // 2. check App ID
        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
        // With a zero app id the adapter stays loaded but uninitialized, so requests then fail
        // with code 4001 instead of not-supported.
        if (getPurchaseAppId(storeCode) == 0) {
            Logger.i(TAG, "IAP store appId is empty. This application does not use the IAP.");
            mInitialized = false;
            return;
        }

        // 3. init
        mPurchase.init();

        // 4. set as success
        mInitialized = true;
    }

    /**
     * Runs before every request and re-sends configuration to the adapter. Values that can change
     * after init, such as the logged-in user id, the log flag set by launching updates and the app
     * id, therefore reach the adapter as they are at request time. Does nothing unless init
     * succeeded.
     */
    private void initializePurchase() {
        if (mInitialized == false) {
            return;
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
        long appId = getPurchaseAppId(storeCode);

        mPurchase.initializePurchase(
                zoneType, mEnableLog, appId, storeCode, getPurchaseUserId());
    }

    /**
     * Guards run in a fixed order: missing adapter, then failed init, then no login (code 2). The
     * first one that fails is reported through callback with a null result, and nothing is sent to
     * the adapter.
     */
    void requestPurchase(Activity activity, long productSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + productSeq + ")");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestPurchase(activity, productSeq,
                new Purchasable.PurchaseCallback<PurchasableReceipt>() {

                    @Override
                    public void onSuccess(final PurchasableReceipt result) {
                        Logger.d(TAG, "requestPurchase.onSuccess()");
                        Logger.i(TAG, "result : " + result.toString());

                        // Listeners are notified before the caller's callback, so they see the
                        // receipt first; both get the same receipt object.
                        onPurchaseComplete(result);
                        callback.onCallback(result, null);
                    }

                    @Override
                    public void onError(final GamebaseException e) {
                        Logger.d(TAG, "requestPurchase.onError()");
                        Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                        callback.onCallback(null, e);
                    }
                });
    }

    /**
     * Uses the same guard order and pre-request configuration as requestPurchase. The adapter's
     * list of receipts not yet consumed is passed to the caller unchanged, with no listener
     * broadcast.
     */
    void requestItemListOfNotConsumed(Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListOfNotConsumed(activity, new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {

            @Override
            public void onSuccess(List<PurchasableReceipt> purchaseData) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                Logger.i(TAG, "result : " + purchaseData.toString());

                callback.onCallback(purchaseData, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Uses the same guards and configuration step; the adapter's retry result goes straight to the
     * caller without notifying listeners.
     */
    void requestRetryTransaction(Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
            @Override
            public void onSuccess(PurchasableRetryTransactionResult result) {
                Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestRetryTransaction.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Uses the same guards and configuration step; the adapter's purchasable item list is returned
     * as is.
     */
    void requestItemListPurchasable(Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {

            @Override
            public void onSuccess(List<PurchasableItem> purchaseData) {
                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                Logger.i(TAG, "result : " + purchaseData.toString());

                callback.onCallback(purchaseData, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListPurchasable.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Uses the same guards and configuration step; the item list the adapter reads from the IAP
     * console is returned unchanged.
     */
    void requestItemListAtIAPConsole(Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtIAPConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {

            @Override
            public void onSuccess(List<PurchasableItem> purchaseData) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                Logger.i(TAG, "result : " + purchaseData.toString());

                callback.onCallback(purchaseData, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Uses the same guards and configuration step; the item list the adapter reads from the market
     * console is returned unchanged.
     */
    void requestItemListAtMarketConsole(Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");
        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (mInitialized == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtMarketConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {

            @Override
            public void onSuccess(List<PurchasableItem> purchaseData) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                Logger.i(TAG, "result : " + purchaseData.toString());

                callback.onCallback(purchaseData, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        LaunchingForceRemoteSettings settings = launchingInfo.getTcgbClient().getForceRemoteSettings();

        String policyString = settings.getLog().getPolicy();
        // Enum valueOf needs the string to match a constant name exactly and throws otherwise, so
        // in that case mEnableLog is left as it was.
        LogPolicy policy = LogPolicy.valueOf(policyString);

        // SDK ties the flag to Gamebase debug mode as it is at this update, while ON and OFF force
        // it; any other constant keeps the previous value.
        if (policy == LogPolicy.SDK) {
            mEnableLog = Gamebase.isDebugMode();
        } else if (policy == LogPolicy.OFF) {
            mEnableLog = false;
        } else if (policy == LogPolicy.ON) {
            mEnableLog = true;
        }
    }

    /**
     * static Singleton
     */
    private static class Singleton {
        // Initialization-on-demand holder
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }

    /**
     * The holder class is loaded on the first call, and the JVM creates the single instance once
     * at that point.
     */
    static GamebasePurchase getInstance() {
        return Singleton.INSTANCE;
    }

}
