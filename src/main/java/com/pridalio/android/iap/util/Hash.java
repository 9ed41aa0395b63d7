package com.pridalio.android.iap.util;

/**
 * The SDK's digests ({@link com.pridalio.android.security.Hash}) under the name the in-app purchase
 * library uses.
 */
public final class Hash {

    private Hash() {
    }

    public static String md5(String text) {
        return com.pridalio.android.security.Hash.md5(text);
    }
}
