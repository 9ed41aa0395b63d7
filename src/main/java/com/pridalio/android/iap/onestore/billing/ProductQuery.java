package com.pridalio.android.iap.onestore.billing;

import java.util.Collection;

/**
 * The products whose details are asked of the store.
 */
public interface ProductQuery {

    Collection<String> getProductIds();

    String getProductType();
}
