package com.pridalio.android.iap.api;

import com.pridalio.android.iap.util.Validate;

/**
 * 결제 검증 요청을 위한 정보를 담은 Data class.
 */

public class PurchaseVerifyInfo
{
    /**
     * These fields are written only by PurchaseVerifyInfoBuilder.
     */
    private String appSeq;
    private String paymentSeq;
    private String signature;
    /**
     * The receipt is typed Object and placed into the request JSON as is, so it may be a string or
     * a JSONObject. Its content is never inspected here.
     */
    private Object receipt;
    /**
     * Price stays a string and is sent unchanged. It is not parsed or checked as a number.
     */
    private String price;
    private String currency;
    private String userKey;


    /**
     * The constructor is package-private, so code outside this package gets instances only through
     * builder().
     */
    PurchaseVerifyInfo() { }


    /**
     * 등록된 앱 순번을 반환한다.
     * @return App sequence string
     */
    public String getAppSeq()
    {
        return appSeq;
    }


    /**
     * 서버에서 부여한 결제 순번을 반환한다.
     * @return Payment sequence number
     */
    public String getPaymentSeq()
    {
        return paymentSeq;
    }


    /**
     * 인앱 결제 서명 문자열을 반환한다.
     * @return Signature string
     */
    public String getSignature()
    {
        return signature;
    }


    /**
     * 인앱 결제 영수증을 반환한다.
     * @return Purchase receipt
     */
    public Object getReceipt()
    {
        return receipt;
    }

    /**
     * 구매에 사용된 아이템의 가격을 반환한다.
     * 
     * @return Purchase item price
     */
    public String getPrice()
    {
        return price;
    }

    /**
     * 구매에 사용된 아이템 가격의 통화단위를 반환한다.
     * 
     * @return Price currency string
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * 인앱 결제 유저키를 반환한다.
     * @return User key string
     */
    public String getUserKey()
    {
        return userKey;
    }

    /**
     * 결제 검증 정보 설정을 위한 builder class를 반환한다.
     *
     * @return {@link PurchaseVerifyInfoBuilder} instance
     */
    public static PurchaseVerifyInfoBuilder builder()
    {
        return new PurchaseVerifyInfoBuilder();
    }

    /**
     * 결제 검증 정보 설정용 builder class.
     */
    public static class PurchaseVerifyInfoBuilder
    {
        private final PurchaseVerifyInfo info;

        /**
         * The builder fills a single instance, and build returns it every time, so later setter
         * calls change objects already built.
         */
        private PurchaseVerifyInfoBuilder() { info = new PurchaseVerifyInfo(); }

        /**
         * 등록된 앱 순번 설정.
         * @param appSeq   App sequence string
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setAppSeq(String appSeq)
        {
            info.appSeq = appSeq;

            return this;
        }

        /**
         * 서버에서 부여한 결제 순번 설정.
         * @param paymentSeq  Payment sequence number
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setPaymentSeq(String paymentSeq)
        {
            info.paymentSeq = paymentSeq;

            return this;
        }

        /**
         * 인앱 결제 서명 설정.
         * @param signature Signature string
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setSignature(String signature)
        {
            info.signature = signature;

            return this;
        }

        /**
         * 인앱 결제 영수증 설정.
         *
         * @param receipt Purchase receipt
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setReceipt(Object receipt)
        {
            info.receipt = receipt;

            return this;
        }

        /**
         * 구매에 사용된 아이템 가격 설정.
         *
         * @param price Purchase item price
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setPrice(String price)
        {
            info.price = price;

            return this;
        }

        /**
         * 구매에 사용된 아이템 가격에 대한 통화 단위 설정.
         *
         * @param currency Price currency string
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setCurrency(String currency)
        {
            info.currency = currency;

            return this;
        }

        /**
         * 인앱 결제 유저키 설정.
         * @param userKey User key string
         * @return Builder instance
         */
        public PurchaseVerifyInfoBuilder setUserKey(String userKey)
        {
            info.userKey = userKey;

            return this;
        }

        /**
         * 설정된 내용으로 구매 정보 생성.
         * @return PurchaseVerifyInfo instance
         */
        public PurchaseVerifyInfo build()
        {
            // All seven values are required. The receipt is only checked for null because it is
            // not a string. The appSeq checked here is the one sent in the verify body, not the
            // client's appSeq.
            Validate.notNullOrEmpty(info.appSeq, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.signature, "Signature cannot be null or empty.");
            Validate.notNull(info.receipt, "Receipt cannot be null.");
            Validate.notNullOrEmpty(info.price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(info.currency, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(info.userKey, "User ID cannot be null or empty.");

            return info;
        }
    }
}
