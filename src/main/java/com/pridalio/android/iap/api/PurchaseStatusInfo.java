package com.pridalio.android.iap.api;

import com.pridalio.android.iap.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 상태 변경을 위한 Data class.
 */

public class PurchaseStatusInfo
{
    /**
     * Fields are set only through PurchaseStatusInfoBuilder, since the class declares no
     * constructor or public setters.
     */
    private String paymentSeq;
    private String purchaseStatus;
    private String accessToken;


    /**
     * 서버에서 부여한 결제 순번을 반환한다.
     * @return Payment sequence number
     */
    String getPaymentSeq()
    {
        return paymentSeq;
    }


    /**
     * 변경하고자 하는 구매상태를 반환한다.
     * @return Purchase status string
     */
    String getPurchaseStatus()
    {
        return purchaseStatus;
    }


    /**
     * 서버에서 부여한 결제 인증 토큰을 반환한다.
     * @return Access token string
     */
    String getAccessToken()
    {
        return accessToken;
    }


    /**
     * 결제 상태 변경 정보 설정을 위한 builder class 를 반환한다.
     *
     * @return {@link PurchaseStatusInfoBuilder} instance
     */
    public static PurchaseStatusInfoBuilder builder()
    {
        return new PurchaseStatusInfoBuilder();
    }


    /**
     * 내부 정보 문자열을 반환한다.
     */
    @Override
    public String toString()
    {
        // The access token is included in the output. If JSON building fails, the method falls
        // back to Object.toString().
        String str;
        try
        {
            JSONObject json = new JSONObject()
                    .put("paymentSeq", paymentSeq)
                    .put("purchaseStatus", purchaseStatus)
                    .put("accessToken", accessToken);

            str = json.toString(2);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            str = super.toString();
        }

        return str;
    }



    /**
     * 결제 상태 변경 정보 설정용 builder class.
     */
    public static class PurchaseStatusInfoBuilder
    {
        private final PurchaseStatusInfo info;

        /**
         * Each builder owns one instance, and build returns that same instance each time, so
         * setter calls made after build change the object already returned.
         */
        private PurchaseStatusInfoBuilder() { info = new PurchaseStatusInfo(); }

        /**
         * 서버에서 부여한 결제 순번 설정.
         * @param paymentSeq  Payment sequence number
         * @return Builder instance
         */
        public PurchaseStatusInfoBuilder setPaymentSeq(String paymentSeq)
        {
            info.paymentSeq = paymentSeq;

            return this;
        }

        /**
         * 구매 상태 정보 설정.
         * @param purchaseStatus Purchase status string
         * @return Builder instance
         */
        public PurchaseStatusInfoBuilder setPurchaseStatus(String purchaseStatus)
        {
            info.purchaseStatus = purchaseStatus;

            return this;
        }

        /**
         * 서버에서 부여한 결제 인증 토큰 정보 설정.
         * @param accessToken Payment Access token
         * @return Builder instance
         */
        public PurchaseStatusInfoBuilder setAccessToken(String accessToken)
        {
            info.accessToken = accessToken;

            return this;
        }

        /**
         * 설정된 내용으로 구매 정보 생성.
         * @return PurchaseStatusInfo instance
         */
        public PurchaseStatusInfo build()
        {
            // All three fields are required and are checked in this order. Any non-empty status
            // string passes, not just the StatusChangeReason values.
            Validate.notNullOrEmpty(info.paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.purchaseStatus, "Purchase Status cannot be null or empty.");
            Validate.notNullOrEmpty(info.accessToken, "Access token cannot be null or empty.");

            return info;
        }
    }


    /**
     * 결제 상태 변경 요청에 사용하는 구매 상태 값.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusChangeReason
    {
        /** 구매 완료 */
        String FINISH = "FINISH";
        /** 사용자가 결제를 닫은 경우 */
        String USER_CLOSE = "USER_CLOSE";
        /** 아이템 지급에 실패한 경우 */
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
    }

}
