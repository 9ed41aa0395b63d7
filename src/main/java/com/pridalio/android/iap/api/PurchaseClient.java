package com.pridalio.android.iap.api;

import com.pridalio.android.iap.util.Validate;

import java.util.List;

/**
 * 인앱결제 상품 구매를 위한 API를 제공하는 client interface.
 */
public interface PurchaseClient
{
    /**
     * 인앱결제 상품 목록을 조회한다.
     * 
     * @param purchasable 결제 가능한 상품 목록이 필요한 경우 true 를 설정한다.
     * @return 인앱결제의 상품 정보를 담은 {@link ItemInfo} 리스트
     * @throws IapException API 작업 중 에러 발생 시
     */
    List<ItemInfo> queryItems(boolean purchasable) throws IapException;

    /**
     * 인앱결제 상품 목록을 조회한다.
     * 
     * @return 인앱결제의 상품 정보를 담은 {@link ItemInfo} 리스트
     * @throws IapException API 작업 중 에러 발생 시
     */
    List<ItemInfo> queryItems() throws IapException;

    /**
     * 인앱결제 상품 목록을 비동기로 조회한다.
     * 콜백으로 결과를 전달한다.
     * 
     * @param callback API 작업 결과를 받을 {@link QueryItemsCallback} 객체
     * @param purchasable 결제 가능한 상품 목록이 필요한 경우 true 를 설정한다.
     */
    void queryItemsAsync(QueryItemsCallback callback, boolean purchasable);

    /**
     * 인앱결제 상품 목록을 비동기로 조회한다.
     * 콜백으로 결과를 전달한다.
     *
     * @param callback API 작업 결과를 받을 {@link QueryItemsCallback} 객체
     */
    void queryItemsAsync(QueryItemsCallback callback);

    /**
     * 인앱결제 상품 결제를 진행(예약)한다.

     * @param reserveInfo 결제 예약을 위한 상품/결제시 필요 정보를 담은 {@link ReserveInfo} 객체
     * @return 상품의 결제에 필요한 정보를 담은 {@link PurchaseInfo2} 객체
     * @throws IapException API 작업 중 에러 발생 시
     */
    PurchaseInfo2 reservePurchase(ReserveInfo reserveInfo) throws IapException;

    /**
     * 인앱결제 상품 결제를 비동기로 진행(예약)한다.
     * 콜백으로 결과를 전달한다.
     * 
     * @param reserveInfo 결제 예약을 위한 상품/결제시 필요 정보를 담은 {@link ReserveInfo} 객체
     * @param callback API 작업 결과를 받을 {@link ReserveCallback} 객체
     */
    void reservePurchaseAsync(ReserveInfo reserveInfo, ReserveCallback callback);

    /**
     * 인앱결제 상품 결제 검증을 수행한다.
     * 
     * @param purchaseVerifyInfo 결제 검증에 필요한 인앱결제 상품 정보를 포함한 {@link PurchaseVerifyInfo} 객체
     * @return 결제 검증 성공 후 상품 정보를 담은 {@link PurchaseInfo} 객체
     * @throws IapException API 작업 중 에러 발생 시
     */
    PurchaseInfo verifyPurchase(PurchaseVerifyInfo purchaseVerifyInfo) throws IapException;

    /**
     * 인앱결제 상품 결제 검증을 비동기로 진행한다.
     * 콜백으로 결과를 전달한다.
     * 
     * @param purchaseVerifyInfo 결제 검증에 필요한 인앱결제 상품 정보를 포함한 {@link PurchaseVerifyInfo} 객체
     * @param callback API 작업 결과를 받을 {@link VerifyCallback} 객체
     */
    void verifyPurchaseAsync(PurchaseVerifyInfo purchaseVerifyInfo, VerifyCallback callback);

    /**
     * 인앱결제 영수증 조회를 한다.
     *
     * @param userKey 결제 사용자 식별코드
     * @return 인앱결제의 상품 영수증 정보를 담은 {@link PurchaseInfo} 리스트
     * @throws IapException API 작업 중 에러 발생 시
     */
    List<PurchaseInfo> queryPurchases(String userKey) throws IapException;

    /**
     * 인앱결제 영수증 조회를 비동기로 진행한다.
     * 콜백으로 결과를 전달한다.
     * 
     * @param userId 결제 사용자 식별코드
     * @param callback API 작업 결과를 받을 {@link QueryPurchasesCallback} 객체
     */
    void queryPurchasesAsync(String userId, QueryPurchasesCallback callback);

    /**
     * 인앱결제 소비 항목 소비를 진행한다.
     * 
     * @param purchaseInfo 소비 처리를 원하는 인앱결제 상품 정보를 포함한 {@link PurchaseInfo} 객체
     * @throws IapException API 작업 중 에러 발생 시
     */
    void consumePurchase(PurchaseInfo purchaseInfo) throws IapException;

    /**
     * 인앱결제 소비 항목 소비를 비동기로 진행한다.
     * 콜백으로 결과를 전달한다.
     * 
     * @param purchaseInfo 소비 처리를 원하는 인앱결제 상품 정보를 포함한 {@link PurchaseInfo} 객체
     * @param callback API 작업 결과를 받을 {@link ConsumeCallback} 객체
     */
    void consumePurchaseAsync(PurchaseInfo purchaseInfo, ConsumeCallback callback);

    /**
     * 결제 예약 후 실제 결제 성공 여부에 대한 적절한 상태 변화를 진행한다.
     * 
     * @param purchaseStatusInfo 결제 예약 이후의 결제 상태를 변화하기 위한 정보를 담은 {@link PurchaseStatusInfo} 객체
     * @throws IapException API 작업 중 에러 발생 시
     */
    void changePurchaseStatus(PurchaseStatusInfo purchaseStatusInfo) throws IapException;

    /**
     * 결제 예약 후 실제 결제 성공 여부에 대한 적절한 상태 변화를 비동기로 진행한다.
     * 
     * @param purchaseStatusInfo 결제 예약 이후의 결제 상태를 변화하기 위한 정보를 담은 {@link PurchaseStatusInfo} 객체
     * @param callback API 작업 결과를 받을 {@link StatusChangeCallback} 객체
     */
    void changePurchaseStatusAsync(PurchaseStatusInfo purchaseStatusInfo, StatusChangeCallback callback);

    /**
     * 디버그 모드 여부를 설정한다.
     * @param debug 디버그 모드 여부(true or false)
     */
    void setDebugMode(boolean debug);

    /**
     * 디버그 모드 여부를 반환한다.
     * @return 디버그 모드 여부(true or false)
     */
    boolean isDebugMode();


    /**
     * Client 객체 생성 builder.
     */
    class PurchaseClientBuilder
    {
        /**
         * The build method requires that appSeq and storeCode be set.
         */
        private String appSeq;
        private String storeCode;
        /**
         * Because of this default, build succeeds without calling setServiceZone.
         */
        private String serviceZone = "REAL";


        /**
         * 인앱결제 서버에서 부여한 앱 고유번호를 설정한다.
         * 
         * @param appId 상품 관련 정보를 위해 사용할 앱 고유번호
         * @return builder instance
         */
        public PurchaseClientBuilder setAppSeq(String appId)
        {
            // This value is sent with the item list, reserve and purchase list requests. Verify
            // uses the appSeq from PurchaseVerifyInfo instead.
            this.appSeq = appId;

            return this;
        }


        /**
         * 스토어 코드를 설정한다.
         * 
         * @param storeCode 인앱결제 연동 서버가 결제 검증시 사용할 스토어 코드
         * @return builder instance
         */
        public PurchaseClientBuilder setStoreCode(String storeCode)
        {
            // The store code is passed to reserve requests and becomes the last path segment of
            // the verify URL.
            this.storeCode = storeCode;

            return this;
        }


        /**
         * 서버의 서비스존을 설정한다.
         * 
         * @param serviceZone 요청할 서버의 서비스 존
         * @return builder instance
         */
        public PurchaseClientBuilder setServiceZone(String serviceZone)
        {
            // Matching is exact and case-sensitive against "ALPHA", "BETA" and "REAL". Any other
            // non-empty value, "alpha" for example, resolves the same way as "REAL".
            this.serviceZone = serviceZone;

            return this;
        }


        /**
         * 인앱결제 API {@link PurchaseClient} 객체를 생성한다.
         * 필수 파라미터 중 하나라도 비어 있으면 검증에 실패한다.
         * 
         * @return PurchaseClient instance
         */
        public PurchaseClient build()
        {
            // The three values are checked in this order, before any client is created.
            Validate.notNullOrEmpty(appSeq, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(serviceZone, "Service zone cannot be null or empty.");

            // Each build call creates a separate client with its own worker thread and its own
            // debug flag.
            return new PurchaseClientImpl(appSeq, storeCode, serviceZone);
        }
    }


    /**
     * 상품 정보 조회 결과를 알리기 위한 콜백.
     */
    interface QueryItemsCallback
    {
        /**
         * 상품 정보 조회 완료 콜백.
         *
         * @param result 조회 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         * @param items {@link ItemInfo} 리스트
         */
        void onItemsQueried(ApiResult result, List<ItemInfo> items);
    }

    /**
     * 상품 결제예약 결과를 알리기 위한 콜백.
     */
    interface ReserveCallback
    {
        /**
         * 결제예약 정보 조회 완료 콜백.
         *
         * @param result 수행 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         * @param purchaseInfo 결제 예약 결과 정보의 {@link PurchaseInfo2} instance
         */
        void onReserved(ApiResult result, PurchaseInfo2 purchaseInfo);
    }


    /**
     * 구매 영수증 검증 결과를 알리기 위한 콜백.
     */
    interface VerifyCallback
    {
        /**
         * 결제 영수증 검증 완료 콜백.
         *
         * @param result 수행 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         * @param purchaseInfo 영수증정보의 {@link PurchaseInfo} instance
         */
        void onVerified(ApiResult result, PurchaseInfo purchaseInfo);
    }


    /**
     * 영수증 조회 결과를 알리기 위한 콜백.
     */
    interface QueryPurchasesCallback
    {
        /**
         * 영수증 조회 완료 콜백.
         *
         * @param result 조회 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         * @param purchaseInfos 구매한 상품의 {@link PurchaseInfo} 리스트
         */
        void onPurchasesQueried(ApiResult result, List<PurchaseInfo> purchaseInfos);
    }


    /**
     * 영수증 소비 결과를 알리기 위한 콜백.
     */
    interface ConsumeCallback
    {
        /**
         * 영수증 소비 수행 완료 콜백.
         *
         * @param result 수행 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         */
        void onConsumed(ApiResult result);
    }


    /**
     * 결제 상태 변경 결과를 알리기 위한 콜백.
     */
    interface StatusChangeCallback
    {
        /**
         * 결제 상태 변경 수행 완료 콜백.
         *
         * @param result 수행 결과, 성공이면 code 가 0 인 {@link ApiResult} instance
         */
        void onStatusChanged(ApiResult result);
    }
}
