/*
 * Turns the Bundle returned for a product-details request into a list of ProductDetail objects.
 * The constructor first maps responseCode to an ErrorInfo and throws a specific exception on
 * failure. It then parses each JSON string in productDetailList, so a constructed object holds
 * only fully parsed entries.
 */
package com.pridalio.android.iap.onestore.response;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 상품 상세 정보
 */
public class ProductDetailsResult {

    private final List<ProductDetail> productDetails = new ArrayList<>();

    public ProductDetailsResult(final Bundle result)
            throws OneStoreException, UpdateRequiredException, SecurityErrorException {
        // Bundle.getInt yields 0 when the key is absent, so a missing code goes through fromCode
        // like a returned 0.
        final int responseCode = result.getInt("responseCode");

        final ErrorInfo errorInfo = ErrorInfo.fromCode(responseCode);
        if (errorInfo.isFailure()) {
            switch (errorInfo) {
                case RESULT_SECURITY_ERROR:
                    throw new SecurityErrorException();
                case RESULT_NEED_UPDATE:
                    throw new UpdateRequiredException();
                default:
                    throw new OneStoreException(errorInfo);
            }
        }

        final List<String> tempResponseList =
                result.getStringArrayList("productDetailList");
        // A missing list leaves the result empty without error.
        if (tempResponseList != null) {
            for (final String productDetail : tempResponseList) {
                try {
                    productDetails.add(new ProductDetail(productDetail));
                }
                catch (JSONException e) {
                    // One malformed entry aborts the whole result as a parsing error; no partial
                    // list is returned.
                    throw new OneStoreException(ErrorInfo.IAP_ERROR_DATA_PARSING);
                }
            }
        }
    }

    public List<ProductDetail> getProductDetails() {
        return productDetails;
    }
}
