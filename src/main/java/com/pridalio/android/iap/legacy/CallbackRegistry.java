/*
 * Keeps one login callback and one purchase callback in a process-wide singleton, so the login and
 * purchase activities can fetch the caller's callback when they report a result. Each setter
 * replaces the stored callback, and passing null clears it.
 */
package com.pridalio.android.iap.legacy;

import com.pridalio.android.iap.Iap;

/**
 * 레거시 API 를 사용하여 Iap 을 사용하는 경우를 위한 콜백 레지스트리
 */

class CallbackRegistry {

    private Iap.LoginCallback loginCallback;
    private Iap.PurchaseCallback purchaseCallback;

    private CallbackRegistry() {}

    static CallbackRegistry getInstance() {
        return CallbackRegistry.SingletonHolder.INSTANCE;
    }

    void setLoginCallback(Iap.LoginCallback callback) {
        loginCallback = callback;
    }

    Iap.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    void setPurchaseCallback(Iap.PurchaseCallback callback) { purchaseCallback = callback; }

    Iap.PurchaseCallback getPurchaseCallback() { return purchaseCallback; }

    /**
     * The holder class is initialized the first time getInstance reads INSTANCE, so the registry
     * is created once, on first use.
     */
    private static class SingletonHolder {
        private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    }

}
