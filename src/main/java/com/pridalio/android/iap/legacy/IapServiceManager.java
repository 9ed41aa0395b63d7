/*
 * Keeps the legacy app settings (app sequence, store, service zone, locale) in one process-wide
 * instance and turns them into store clients on demand. Callers set values through the setters,
 * then createService builds an Iap instance from a StoreConfig, and getPurchaseClient builds a
 * PurchaseClient. Both first replace an empty store with ONESTORE and an empty service zone with
 * REAL. setDebugMode switches logging in ApiLogger and OneStoreLogger together.
 */
package com.pridalio.android.iap.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.nhnent.mobill.util.NetworkUtils;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapFactory;
import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiLogger;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.onestore.OneStoreLogger;
import com.pridalio.android.iap.util.ApplicationHelper;

/**
 * 레거시 API 를 사용하여 Iap을 사용하는 경우를 위한 클래스.
 */

class IapServiceManager {

    /**
     * This is zero until setAppSeq is called. Both builders pass it as text, so an unset value
     * becomes "0".
     */
    private long appSeq;
    private String store;
    private String serviceZone;
    private String locale;

    private IapServiceManager() { }
    
    static IapServiceManager getInstance() {
        return IapServiceManager.SingletonHolder.INSTANCE;
    }
    
    void setDebugMode(boolean debuggable) {
        ApiLogger.setEnabled(debuggable);
        OneStoreLogger.setDebugEnabled(debuggable);
    }

    String getLocale() {
        return locale;
    }

    void setLocale(String locale) {
        this.locale = locale;
    }

    long getAppSeq() {
        return appSeq;
    }

    void setAppSeq(long appSeq) {
        this.appSeq = appSeq;
    }

    String getStore() {
        return store;
    }

    void setStore(String store) {
        this.store = store;
    }

    String getServiceZone() {
        return serviceZone;
    }

    void setServiceZone(String serviceZone) {
        this.serviceZone = serviceZone;
    }

    synchronized Iap createService(Context context) {
        // The default is written back to the field, so getStore returns ONESTORE after the first
        // service is built even if nothing was set.
        if (TextUtils.isEmpty(store)) {
            store = "ONESTORE";
        }

        if (TextUtils.isEmpty(serviceZone)) {
            serviceZone = "REAL";
        }
        
        // The country code comes from NetworkUtils.getLocale(context), and the app name comes from
        // the application label of the given context.
        StoreConfig config = StoreConfig.newBuilder()
                .setAppSequence(String.valueOf(appSeq))
                .setAppName(ApplicationHelper.getLabel(context))
                .setStoreCode(store)
                .setServiceZone(serviceZone)
                .setCountryCode(NetworkUtils.getLocale(context))
                .build();
        return IapFactory.create(context, config);
    }

    /**
     * Synchronized like createService, so in both methods the filling of store and serviceZone
     * defaults and the reads that follow happen under the same lock.
     */
    synchronized PurchaseClient getPurchaseClient(Context context) {
        if (TextUtils.isEmpty(store)) {
            store = "ONESTORE";
        }
        if (TextUtils.isEmpty(serviceZone)) {
            serviceZone = "REAL";
        }

        return new PurchaseClient.PurchaseClientBuilder()
                .setStoreCode(store)
                .setServiceZone(serviceZone)
                .setAppSeq(String.valueOf(appSeq))
                .build();
    }

    private static class SingletonHolder {
        private static final IapServiceManager INSTANCE = new IapServiceManager();
    }
}
