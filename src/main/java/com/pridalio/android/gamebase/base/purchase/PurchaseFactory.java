/*
 * Creates a Purchasable by instantiating an adapter class by name at runtime, only for the
 * provider that is asked for.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PurchaseFactory {

    public static Purchasable newPurchasable(final String provider) throws ReflectionException {
        try {
            // Matching ignores case; any other value, or a null instance, reaches the throw below
            // without a cause.
            if ("IAP".equalsIgnoreCase(provider)) {
                final Object object = ClassUtil.newInstanceForName("com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter");
                if (object != null) {
                    return (Purchasable) object;
                }
            }
        } catch (Exception e) {
            // A failure while loading or casting is wrapped, keeping the original exception as
            // cause.
            throw new ReflectionException("Not supported provider(" + provider + ")", e);
        }
        throw new ReflectionException("Not supported provider(" + provider + ")");
    }

}
