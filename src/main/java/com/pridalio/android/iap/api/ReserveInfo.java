package com.pridalio.android.iap.api;

import com.pridalio.android.iap.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the information needed for the purchase reservation:
 *
 * <ol>
 * <li>{@link #paymentSeq} - the payment sequence;</li>
 * <li>{@link #itemSeq} - the item sequence;</li>
 * <li>{@link #itemId} - the market item ID;</li>
 * <li>{@link #userId} - the user ID;</li>
 * <li>{@link #countryCode} - the country code.</li>
 * </ol>
 *
 */
public class ReserveInfo {

    /**
     * These fields are assigned only through Builder and are not final.
     */
    private  String paymentSeq;
    private  String itemSeq;
    private  String itemId;
    private  String userId;
    private  String countryCode;

    public String getPaymentSeq() {
        return this.paymentSeq;
    }

    public String getItemSeq() {
        return this.itemSeq;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    /**
     * This method returns a {@link Builder} object to build a reservation.
     * @return The {@link Builder} object.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds and validates a reservation.
     * @see Builder
     */
    public static class Builder {
        /**
         * Every setter writes into this one instance, and build() returns that same object.
         * Setters called after build() therefore still change the returned ReserveInfo, and
         * building twice yields the same object.
         */
        private final ReserveInfo instance = new ReserveInfo();

        private Builder() {
            // Suppress default constructor for noninstantiability
        }

        /**
         *
         * @param paymentSeq The payment sequence.
         * @return The {@link Builder} object.
         */
        public Builder setPaymentSeq(final String paymentSeq) {
            this.instance.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Item sequence is optional, like payment sequence; build() does not check it.
         */
        public Builder setItemSeq(final String itemSeq) {
            this.instance.itemSeq = itemSeq;
            return this;
        }


        /**
         * Sets the market item ID.
         * @param itemId A reserved item ID.
         * @return The {@link Builder} object.
         */
        public Builder setItemId(final String itemId) {
            this.instance.itemId = itemId;
            return this;
        }

        /**
         * Sets the user ID.
         * @param userId The user ID.
         * @return The {@link Builder} object.
         */
        public Builder setUserId(final String userId) {
            this.instance.userId = userId;
            return this;
        }

        /**
         * Sets the country code of the reserved purchase.
         * @param countryCode The country code.
         * @return The {@link Builder} object.
         */
        public Builder setCountryCode(final String countryCode) {
            this.instance.countryCode = countryCode;
            return this;
        }

        /**
         * This method ensures that the mandatory values are set, and then returns the reservation using the set information.
         * @return The reservation information.
         */
        public ReserveInfo build() {
            // Only itemId, userId and countryCode are checked with Validate.notNullOrEmpty.
            // paymentSeq and itemSeq may stay null.
            Validate.notNullOrEmpty(this.instance.itemId, "Item ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.instance.userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.instance.countryCode, "Country code cannot be null or empty.");
            return this.instance;
        }
    }

    @Override
    public String toString() {
        String str;
        try {
            // putOpt leaves out null fields, so an unset paymentSeq or itemSeq does not appear in
            // the output.
            str = new JSONObject()
                    .putOpt("paymentSeq", this.paymentSeq)
                    .putOpt("itemSeq", this.itemSeq)
                    .putOpt("itemId", this.itemId)
                    .putOpt("userId", this.userId)
                    .putOpt("countryCode", this.countryCode)
                    .toString(2);
        } catch (JSONException e) {
            // On failure this falls back to Object.toString, which gives the class name and hash
            // code.
            e.printStackTrace();
            str = super.toString();
        }

        return str;
    }
}
