package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.iap.onestore.OneStoreBillingService;

/**
 * The class used to create the {@link Iap} object.
 *
 * <p>
 * You call {@link #create(Context, StoreConfig)} to get an instance of {@link Iap}
 * for the store given in the {@link StoreConfig}.
 *
 * @see Iap
 * @see com.pridalio.android.iap.onestore.OneStoreBillingService
 */
public class IapFactory {

    /**
     * Creates an {@link Iap} object.
     * Use {@link StoreConfig.Builder} to create a {@link StoreConfig} data object.
     *
     * @param context a {@link Context} object.
     * @param config {@link StoreConfig} object.
     * @return an implementation of {@link Iap}. An {@link IllegalArgumentException} is thrown
     * if it is a store that is not supported.
     */
    public static Iap create(Context context, StoreConfig config) {
        final String storeCode = config.getStoreCode();

        // The store code is compared without regard to case, so "onestore" also matches. Any other
        // code, null included, reaches the throw.
        if ("ONESTORE".equalsIgnoreCase(config.getStoreCode())) {
            return new OneStoreBillingService(context, config);
        } else {
            // Creation fails here rather than returning null, so callers never receive a null Iap.
            throw new IllegalArgumentException(storeCode + " does not support stores.");
        }
    }
}
