package com.pridalio.android.iap;

/**
 * Entry point of the in-app purchase library.
 */
public final class InAppPurchases {

    private static final String SDK_VERSION = "1.0";

    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

    private InAppPurchases() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
