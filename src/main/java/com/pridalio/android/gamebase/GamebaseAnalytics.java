/*
 * Gathers analytics about game users and purchases and sends them as requests over the Gamebase
 * web socket. The order of calls matters: initialize must come first, because it sets the flag and
 * builds the shared baseInfo. The auth token listener then fills in the user id and provider code,
 * and sends go out only once both are set. Login and level-up requests record the current user
 * level. The purchase listener routes finished purchases into completePurchase, which attaches the
 * last recorded level to the request.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.analytics.request.LevelUpRequest;
import com.pridalio.android.gamebase.analytics.request.LoginRequest;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.request.PurchaseCompleteRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Analytics 관련 Class
 * <br/>
 * <br/>
 * 유저 정보 및 결제 정보를<br/>
 * Gamebase Server로 전달한다.<br/>
 * <br/>
 * 로그인 하였을때 setLevelDataOnLogin()을 이용해<br/>
 * 유저 정보를 업데이트 해주도록 한다.<br/>
 * <br/>
 * 또한 유저 레벨이 오를때마다 setLevelUpData()함수로 정보를 올려주도록 한다.<br/>
 * <br/>
 * 결제를 완료한 경우<br/>
 * completePurchase()함수를 이용해 이를 전달하도록 한다.<br/>
 */
public final class GamebaseAnalytics {
    private static String TAG = GamebaseAnalytics.class.getSimpleName();

    /**
     * Set once on the first initialize call and never cleared, so isReadyForSendingLog can tell
     * whether baseInfo has been built.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * Holds the level from the latest login or level-up request that was actually sent. For
     * example, login at level 5 and then level-up to 7 means a later purchase reports 7.
     */
    private AtomicInteger userLevel = new AtomicInteger();
    /**
     * Shared by every request built here; the token listener fills in its user id and provider
     * code after initialize creates it.
     */
    private AnalyticsRequestBaseInfo baseInfo = null;

    /**
     * Expects baseInfo to exist already, so initialize has to run before any token update reaches
     * this listener.
     */
    private final OnAuthTokenUpdateListener onAuthTokenUpdateListener = new OnAuthTokenUpdateListener() {
        @Override
        public void onAuthTokenUpdate(AuthToken authToken) {
            baseInfo.setUserId(authToken.getUserId());
            // The provider code comes from the auth state's last logged-in provider rather than
            // from the token itself.
            baseInfo.setIdpCode(Gamebase.getLastLoggedInProvider());
        }
    };

    /**
     * Connects purchase completion events to completePurchase, so the same readiness check applies
     * to them.
     */
    private final OnPurchaseCompleteListener onPurchaseCompleteListener = new OnPurchaseCompleteListener() {
        @Override
        public void onPurchaseComplete(String storeCode, PurchasableReceipt purchasableReceipt) {
            completePurchase(storeCode, purchasableReceipt);
        }
    };

    private GamebaseWebSocket gamebaseWebSocket;

    private GamebaseAnalytics() {
    }

    /**
     * The socket passed in here carries every request made by sendRequest.
     */
    public GamebaseAnalytics(GamebaseWebSocket gamebaseWebSocket) {
        this.gamebaseWebSocket = gamebaseWebSocket;
    }

    public void initialize(GamebaseConfiguration configuration) {
        String appId = configuration.getAppId();
        String appVersion = configuration.getAppVersion();
        String serverApiVersion = configuration.getServerApiVersion();

        // compareAndSet only decides whether to log a repeat call; the rest of initialize runs
        // every time regardless.
        boolean isFirstTimeInitialize = isInitialized.compareAndSet(false, true);
        if (isFirstTimeInitialize == false) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.");
        }

        // Rebuilds baseInfo on every call, including repeats, from the current configuration's app
        // id, app version and server API version.
        baseInfo = new AnalyticsRequestBaseInfo(appId, appVersion, serverApiVersion);
    }

    /**
     * Only logs a failure and never retries. A transport exception and an unsuccessful response
     * are checked separately, so either one, or both, can produce warnings.
     */
    private final WebSocketRequestCallback onRequestCompleteSetLevelDataOnLogin = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetLevelDataOnLogin is failed.");
                Logger.w(TAG, exception.toString());
            }
            if (response != null && response.isSuccess() == false) {
                Logger.w(TAG, "RequestCompleteSetLevelDataOnLogin is failed.");
                Logger.w(TAG, response.getResultMessage());
            }
        }
    };

    /**
     * Handles level-up results the same way as the login callback: failures are logged only.
     */
    private final WebSocketRequestCallback onRequestCompleteSetLevelUpData = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.");
                Logger.w(TAG, exception.toString());
            }
            if (response != null && response.isSuccess() == false) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.");
                Logger.w(TAG, response.getResultMessage());
            }
        }
    };

    /**
     * Handles purchase results the same way: failures are logged only.
     */
    private final WebSocketRequestCallback onRequestCompleteSendPurchaseComplete = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w(TAG, exception.toString());
            }
            if (response != null && response.isSuccess() == false) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w(TAG, response.getResultMessage());
            }
        }
    };

    /**
     * 로그인한 유저의 정보를 전달한다.<br/>
     *
     * @param data 로그인 유저의 레벨 등<br/>
     *             유저 정보를 저장한다.
     */
    public void setLevelDataOnLogin(GameUserData data) {
        Logger.d(TAG, "setLevelDataOnLogin called.");
        if (isReadyForSendingLog()) {
            LoginRequest loginRequest = new LoginRequest(data, baseInfo);
            // The level is stored only when the request is actually sent. If the readiness check
            // fails, userLevel keeps its earlier value.
            userLevel.set(data.userLevel);
            sendRequest(loginRequest, onRequestCompleteSetLevelDataOnLogin);
        }
    }

    /**
     * 레벨 업 유저 수집 정보를 전달하는 함수<br/>
     *
     * @param data 레벨업 정보를 전달한다.<br/>
     */
    public void setLevelUpData(LevelUpData data) {
        Logger.d(TAG, "setLevelUpData called.");
        if (isReadyForSendingLog()) {
            LevelUpRequest levelUpRequest = new LevelUpRequest(data, baseInfo);
            userLevel.set(data.userLevel);
            sendRequest(levelUpRequest, onRequestCompleteSetLevelUpData);
        }
    }

    /**
     * 결제 완료시 결제정보를 전달하는 함수<br/>
     *
     * @param storeCode   상점 코드
     * @param productInfo 결제 영수증 정보를 전달한다.<br/>
     */
    public void completePurchase(String storeCode, PurchasableReceipt productInfo) {
        Logger.d(TAG, "completePurchase called.");
        if (isReadyForSendingLog()) {
            // Uses the level recorded by the most recent login or level-up request. Before any
            // such request, the AtomicInteger's default of 0 is sent.
            PurchaseCompleteRequest purchaseCompleteRequest
                    = new PurchaseCompleteRequest(productInfo, userLevel.get(), baseInfo);
            sendRequest(purchaseCompleteRequest, onRequestCompleteSendPurchaseComplete);
        }
    }

    /**
     * Wraps the caller's callback so that a null callback is skipped safely instead of being
     * invoked.
     */
    private void sendRequest(WebSocketRequest webSocketRequest, final WebSocketRequestCallback callback) {
        gamebaseWebSocket.request(webSocketRequest, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if (callback != null) {
                    callback.onCompleted(webSocket, response, exception);
                }
            }
        });
    }

    /**
     * Returns true only when initialize has run and baseInfo holds both a user id and a provider
     * code. Otherwise it logs which of these prerequisites is missing.
     */
    private boolean isReadyForSendingLog() {
        boolean isReady = false;
        if (isInitialized.get() == true) {
            if (baseInfo.getUserId() != null
                    && baseInfo.getIdpCode() != null) {
                isReady = true;
            } else {
                Logger.w(TAG, "Not LoggedIn. This api should be called after logged-in.");
            }
        } else {
            Logger.w(TAG, "GamebaseAnalytics is not initialized. Please initialize Gamebase first.");
        }
        return isReady;
    }

    /**
     * Exposes this listener so it can be registered with the auth token updates that supply user
     * identity.
     */
    public OnAuthTokenUpdateListener getOnAuthTokenUpdateListener() {
        return onAuthTokenUpdateListener;
    }

    /**
     * Exposes this listener so it can be registered with purchase completion events.
     */
    public OnPurchaseCompleteListener getOnPurchaseCompleteListener() {
        return onPurchaseCompleteListener;
    }
}
