package com.pridalio.android.iap.onestore;

import android.text.TextUtils;

import com.pridalio.android.iap.util.Hash;
import com.pridalio.android.iap.util.Validate;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credential for a OneStore purchase.
 * <p>
 * The user ID is kept only as an MD5 hash.
 */
class OneStoreCredential {

    private String appId;
    private String paymentSequence;
    private String price;
    private String userIdHash;

    // KEY NAME
    private static final String KEY_APP_ID = "aId";
    private static final String KEY_PAYMENT_SEQUENCE = "pS";
    private static final String KEY_PRICE = "p";
    private static final String KEY_USER_ID = "uId";

    /**
     * @param jsonString JSON format String
     * @throws JSONException Unexpected JSON format
     */
    OneStoreCredential(String jsonString) throws JSONException {
        // getString throws JSONException when any of the four keys is missing.
        JSONObject jsonObject = new JSONObject(jsonString);
        appId = jsonObject.getString(KEY_APP_ID);
        paymentSequence = jsonObject.getString(KEY_PAYMENT_SEQUENCE);
        price = jsonObject.getString(KEY_PRICE);
        userIdHash = jsonObject.getString(KEY_USER_ID);
    }

    private OneStoreCredential(OneStoreCredentialBuilder builder) {
        appId = buildAppId(builder.appSequence, builder.serviceZone);
        // Amounts are kept in hex, for example price "1000" is stored as "3e8" and read back by
        // getPrice() as "1000".
        paymentSequence = toHex(builder.paymentSequence);
        price = toHex(builder.price);
        // Only the hash is stored; the plain user ID is not kept.
        userIdHash = Hash.md5(builder.userId);
    }

    String getPaymentSequence() {
        return toDecimal(paymentSequence);
    }

    String getPrice() {
        return toDecimal(price);
    }

    /**
     * @param userId plain user id String
     * @return true if userId is matched to hashed user id
     */
    boolean verifyUserId(String userId) {
        // An empty stored hash never matches, and letter case is ignored so a hex digest in either
        // case compares equal.
        return !TextUtils.isEmpty(userIdHash) && userIdHash.equalsIgnoreCase(Hash.md5(userId));
    }

    /**
     * @param appSequence app sequence
     * @param serviceZone service zone
     * @return true if encoded app id is matched
     */
    boolean verifyAppId(String appSequence, String serviceZone) {
        // The app ID is rebuilt from the given values and compared, so verification needs both a
        // stored ID and a service zone.
        return !TextUtils.isEmpty(appId) &&
                !TextUtils.isEmpty(serviceZone) &&
                appId.equalsIgnoreCase(buildAppId(appSequence, serviceZone));
    }

    /**
     * @return JSON text
     */
    String toJson() {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // putOpt skips null values, so a field whose hex conversion failed is left out, and
            // the constructor will then throw when reading this JSON back.
            jsonObject.putOpt(KEY_APP_ID, appId);
            jsonObject.putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence);
            jsonObject.putOpt(KEY_PRICE, price);
            jsonObject.putOpt(KEY_USER_ID, userIdHash);

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param appSequence app sequence
     * @param serviceZone service zone
     * @return encoded app id (first letter of service zone + hexadecimal app sequence)
     */
    private static String buildAppId(String appSequence, String serviceZone) {
        // Returns null for an empty zone, and verifyAppId never matches null.
        if (TextUtils.isEmpty(serviceZone)) {
            return null;
        }
        // Only the first letter of the zone is kept, for example zone "REAL" with sequence "255"
        // gives "Rff", so zones sharing a first letter encode alike.
        return serviceZone.charAt(0) + toHex(appSequence);
    }

    /**
     * @param decimal Decimal number String
     * @return Hexadecimal number String
     */
    private static String toHex(String decimal) {
        try {
            // A non-decimal string such as "12a" gives null instead of throwing.
            return new BigInteger(decimal).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param hexadecimal Hexadecimal number String
     * @return Decimal number String
     */
    private static String toDecimal(String hexadecimal) {
        try {
            return new BigInteger(hexadecimal, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return {@link OneStoreCredentialBuilder}
     */
    static OneStoreCredentialBuilder newBuilder() {
        return new OneStoreCredentialBuilder();
    }

    static class OneStoreCredentialBuilder {

        private String appSequence;
        private String serviceZone;
        private String paymentSequence;
        private String price;
        private String userId;

        OneStoreCredentialBuilder setAppSequence(String appSequence) {
            this.appSequence = appSequence;
            return this;
        }

        OneStoreCredentialBuilder setServiceZone(String serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        OneStoreCredentialBuilder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        OneStoreCredentialBuilder setPrice(String price) {
            this.price = price;
            return this;
        }

        OneStoreCredentialBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Every field is required; an empty value fails here before any hashing or hex conversion.
         */
        OneStoreCredential build() {
            Validate.notNullOrEmpty(appSequence, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(serviceZone, "Service zone cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty or empty.");
            return new OneStoreCredential(this);
        }
    }

}
