/*
 * Public entry point for purchasing: creation is forwarded to the package-private PurchaseFactory,
 * and the provider type name and store codes live here.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PurchaseProvider {
    public static Purchasable newPurchasable(final String provider) throws ReflectionException {
        return PurchaseFactory.newPurchasable(provider);
    }

    public static class Type {
        public static final String IAP   = "IAP";
    }

    public static class StoreCode {
        public static final String ONESTORE = "ONESTORE";
        public static final String GOOGLE   = "GG";
        public static final String ONGATE   = "ONGATE";

        /**
         * Asks Utility.containsStringInClass whether storeCode is found in this nested class,
         * passed by its name.
         */
        public static boolean isValid(final String storeCode) {
            return Utility.containsStringInClass(StoreCode.class.getName(), storeCode);
        }
    }
}
