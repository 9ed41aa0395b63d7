package com.pridalio.android.iap.onestore.response;

/**
 * The request failed the store's security check.
 */
public class SecurityErrorException extends Exception {
}
