package com.pridalio.android.iap.onestore.response;

/**
 * The store's billing service must be installed or updated.
 */
public class UpdateRequiredException extends Exception {
}
