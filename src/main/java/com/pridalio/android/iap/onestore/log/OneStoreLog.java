package com.pridalio.android.iap.onestore.log;

import android.content.Context;

import com.pridalio.android.iap.StoreConfig;
import com.pridalio.android.iap.api.ApiResult;
import com.pridalio.android.iap.logger.IapLogger;
import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.PurchaseData;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그를 남기기 위한 로그 모듈
 * <ul>
 * <li>파라미터에 유저의 결제 정보와 관련된 내용이 포함될 수 있음</li>
 * </ul>
 */
public class OneStoreLog {
    /**
     * Fixed categories for the three error sources. logInfo always uses IAP_CATEGORY and passes
     * the caller's category next to it.
     */
    private static final String MOBILL_CATEGORY = "MOBILL";
    private static final String IAP_CATEGORY = "IAP";
    private static final String ONESTORE_CATEGORY = "ONESTORE";

    /**
     * Static-only class; it has no instances.
     */
    private OneStoreLog() {
    }

    /**
     * Logger 초기화
     */
    public static void initialize(Context context) {
        IapLogger.initialize(context);
    }

    /**
     * Error Logging 이외의 로깅
     *
     * @param category 로그의 Category
     * @param message  로그의 메세지
     * @param params   로그의 파라미터
     */
    public static void logInfo(String category, String message,
                               Map<String, Object> params) {
        // Copied into a fresh map so the caller's map is never changed; null params are allowed.
        final Map<String, Object> allParams = new HashMap<String, Object>();
        if (params != null) {
            allParams.putAll(params);
        }

        IapLogger.i(IAP_CATEGORY, category, message, allParams);
    }

    /**
     * 에러 로빙
     *
     * @param category     로그의 Category
     * @param message      로그의 메세지
     * @param errorCode    Mobill Error 코드
     * @param errorMessage 에러 메세지
     * @param config       IAP 설정
     * @param params       부가 정보
     */
    public static void logError(String category, String message, int errorCode, String errorMessage, StoreConfig config, Map<String, Object> params) {
        // config must be non-null. Keys are layered in order: app info, then errorCode and
        // errorMessage, then params. A caller param with the same key, such as serviceZone,
        // overwrites the earlier value.
        final Map<String, Object> allParams = new HashMap<String, Object>(buildAppInfoParams(config));
        allParams.put("errorCode", errorCode);
        allParams.put("errorMessage", errorMessage);
        if (params != null) {
            allParams.putAll(params);
        }

        // errorMessage goes both as its own argument and inside the params.
        IapLogger.e(category, message, errorMessage, allParams);
    }

    /**
     * 원스토어 에러 로깅
     *
     * @param message      로그의 메세지
     * @param errorCode    Mobill/IAP Error 코드
     * @param errorMessage 에러 메세지
     * @param reason       Onestore Error 정보
     * @param storeConfig  IAP 설정
     */
    public static void logOneStoreError(String message, int errorCode, String errorMessage,
                                        ErrorInfo reason, StoreConfig storeConfig) {
        Map<String, Object> params = new HashMap<String, Object>();
        // reason must be non-null; its code and message are logged as detailCode and
        // detailMessage.
        params.put("detailCode", reason.getCode());
        params.put("detailMessage", reason.getMessage());

        logError(ONESTORE_CATEGORY, message, errorCode, errorMessage, storeConfig, params);
    }

    /**
     * Mobill 에러 로깅
     *
     * @param message      로그의 메세지
     * @param errorCode    Mobill/IAP Error 코드
     * @param errorMessage 에러 메세지
     * @param reason       Mobill Error 정보
     * @param storeConfig  IAP 설정
     */
    public static void logMobillError(String message, int errorCode, String errorMessage,
                                      ApiResult reason, StoreConfig storeConfig) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // reason must be non-null here too.
        params.put("detailCode", reason.getCode());
        params.put("detailMessage", reason.getMessage());

        logError(MOBILL_CATEGORY, message, errorCode, errorMessage, storeConfig, params);
    }

    /**
     * IAP 에러 로깅
     *
     * @param message      로그의 메세지
     * @param errorCode    Mobill/IAP Error 코드
     * @param errorMessage 에러 메세지
     * @param storeConfig  IAP 설정
     */
    public static void logIapError(String message, int errorCode, String errorMessage,
                                   StoreConfig storeConfig) {
        // No extra params; only app info and the error code and message are logged.
        logError(IAP_CATEGORY, message, errorCode, errorMessage, storeConfig, null);
    }

    /**
     * 원스토어 에러 로깅, 결제 정보 포함
     *
     * @param message        로그의 메세지
     * @param errorCode      Mobill/IAP Error 코드
     * @param errorMessage   에러 메세지
     * @param reason         원스토어 에러 정보
     * @param storeConfig    IAP 설정
     * @param userId         결제자 정보
     * @param productId      상품 아이디
     * @param itemSeq        상품 시퀀스
     * @param price          상품 가격
     * @param paymentSeq     결제 시퀀스
     * @param data           구매항목 정보
     * @param purchaseToken 모빌테 토큰
     */
    public static void logOneStoreError(String message, int errorCode, String errorMessage,
                                        ErrorInfo reason, StoreConfig storeConfig,
                                        String userId, String productId, String itemSeq,
                                        String price, String paymentSeq, PurchaseData data, String purchaseToken) {
        // The params carry user and purchase details, including purchaseToken, into the error log.
        Map<String, Object> params = new HashMap<String, Object>(
                buildPurchaseParams(userId, productId, itemSeq, price,
                        paymentSeq, data, purchaseToken));
        params.put("detailCode", reason.getCode());
        params.put("detailMessage", reason.getMessage());

        logError(ONESTORE_CATEGORY, message, errorCode, errorMessage, storeConfig, params);

    }

    /**
     * Mobill 에러 로깅, 결제 정보 포함
     *
     * @param message        로그의 메세지
     * @param errorCode      Mobill/IAP Error 코드
     * @param errorMessage   에러 메세지
     * @param reason         Mobill Error 정보
     * @param storeConfig    IAP 설정
     * @param userId         결제자 정보
     * @param productId      상품 아이디
     * @param itemSeq        상품 시퀀스
     * @param price          상품 가격
     * @param paymentSeq     결제 시퀀스
     * @param data           구매항목 정보
     * @param purchaseToken 모빌테 토큰
     */
    public static void logMobillError(String message, int errorCode, String errorMessage,
                                      ApiResult reason, StoreConfig storeConfig,
                                      String userId, String productId, String itemSeq,
                                      String price, String paymentSeq, PurchaseData data, String purchaseToken) {
        Map<String, Object> params = new HashMap<String, Object>(
                buildPurchaseParams(userId, productId, itemSeq, price,
                        paymentSeq, data, purchaseToken));
        // Same layout as the OneStore variant, with ApiResult as the source of the detail fields.
        params.put("detailCode", reason.getCode());
        params.put("detailMessage", reason.getMessage());

        logError(MOBILL_CATEGORY, message, errorCode, errorMessage, storeConfig, params);
    }

    /**
     * IAP 에러 로깅, 결제 정보 포함
     *
     * @param message        로그의 메세지
     * @param errorCode      Mobill/IAP Error 코드
     * @param errorMessage   에러 메세지
     * @param storeConfig    IAP 설정
     * @param userId         결제자 정보
     * @param productId      상품 아이디
     * @param itemSeq        상품 시퀀스
     * @param price          상품 가격
     * @param paymentSeq     결제 시퀀스
     * @param data           구매항목 정보
     * @param purchaseToken 모빌테 토큰
     */
    public static void logIapError(String message, int errorCode, String errorMessage,
                                   StoreConfig storeConfig,
                                   String userId, String productId, String itemSeq,
                                   String price, String paymentSeq, PurchaseData data, String purchaseToken) {
        // Unlike the other purchase variants, no detailCode or detailMessage is added.
        logError(IAP_CATEGORY, message, errorCode, errorMessage, storeConfig, new HashMap<String, Object>(buildPurchaseParams(userId,
                productId, itemSeq, price, paymentSeq, data, purchaseToken)));
    }

    /**
     * 인앱 설정 정보를 로그에 담기 위한 함수
     *
     * @param config 인앱 설졍
     * @return 인앱 설정을 나타내는 파라미터 맵
     */
    private static Map<String, Object> buildAppInfoParams(StoreConfig config) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // config must be non-null; its sequence, service zone and store code tag every error log.
        params.put("appSeq", config.getAppSequence());
        params.put("serviceZone", config.getServiceZone());
        params.put("store", config.getStoreCode());

        return params;
    }

    /**
     * 결제 정보를 로그에 담기 위한 함수
     *
     * @param userId       유저 아이디
     * @param productId    상품 아이디
     * @param itemSeq      상품 시퀀스
     * @param price        상품 가격
     * @param paymentSeq   결제 시퀀스
     * @param purchaseData 구매항목 정보
     * @param purchaseToken 모빌테 토큰
     * @return 결제 정보를 나타내는 파라미터 맵, 파라미터 중 null 인 항목은 제거
     */
    private static Map<String, Object> buildPurchaseParams(String userId, String productId,
                                                           String itemSeq, String price,
                                                           String paymentSeq, PurchaseData purchaseData, String purchaseToken) {
        // Null arguments are left out rather than logged as null values; an all-null call gives an
        // empty map.
        final Map<String, Object> params = new HashMap<String, Object>();
        if (userId != null) {
            params.put("userId", userId);
        }
        if (productId != null) {
            params.put("productId", productId);
        }
        if (itemSeq != null) {
            params.put("itemSeq", itemSeq);
        }
        if (price != null) {
            params.put("price", price);
        }
        if (paymentSeq != null) {
            params.put("paymentSeq", paymentSeq);
        }
        if (purchaseToken != null) {
            params.put("purchaseToken", purchaseToken);
        }
        if (purchaseData != null) {
            // purchaseData is logged through its toString.
            params.put("purchaseData", purchaseData.toString());
        }

        return params;
    }

}
