package com.pridalio.android.iap.logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nhnent.common.INEResult;
import com.nhnent.mobill.api.core.InAppConfigurationManager;
import com.nhnent.mobill.api.google.service.IabResult;
import com.nhnent.mobill.api.model.Payload;
import com.nhnent.mobill.api.model.Payment;
import com.nhnent.mobill.api.model.PurchaseLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds payment, user and store fields to IapLogger calls. Info and debug store result codes under
 * detailCode and detailMessage; error stores them under errorCode and errorMessage.
 */
public class IapServiceLogger {

    /**
     * The type stays "debug" at every level. The level is carried separately.
     */
    private static String LOG_TYPE = "debug"; //$NON-NLS-1$
    private static String LOG_SOURCE = "iap-sdk";

    private IapServiceLogger() {
    }

    /**
     * 로거 초기화
     *
     * @param applicationContext 어플리케이션 컨텍스트
     */
    public static void initialize(Context applicationContext) {
        IapLogger.initialize(applicationContext);
    }

    /**
     * Config fields go in first, so a data key with the same name, for example "store", overrides
     * them.
     */
    private static void logInfo(String message, Map<String, Object> data) {
        Map<String, Object> extra = new HashMap<>(getConfig());
        if (data != null) {
            extra.putAll(data);
        }
        IapLogger.i(LOG_TYPE, LOG_SOURCE, message, extra);
    }

    /**
     * Sends data as given, without the appSeq, serviceZone and store fields the other paths add.
     */
    private static void logInfo(String message, PurchaseLog purchaseLog, Map<String, Object> data) {
        if (purchaseLog != null) {
            data.put("purchaseData", purchaseLog.toString());
        }
        IapLogger.i(LOG_TYPE, LOG_SOURCE, message, data);
    }

    /**
     * data must not be null when result is set. The public callers always pass the map from
     * getPayment.
     */
    private static void logInfo(String message, INEResult result, Map<String, Object> data) {
        if (result != null) {
            data.put("detailCode", result.getResultCode());
            data.put("detailMessage", result.getResultString());
        }
        logInfo(message, data);
    }

    private static void logInfo(String message, IabResult result, Map<String, Object> data) {
        if (result != null) {
            data.put("detailCode", result.getResponse());
            data.put("detailMessage", result.getMessage());
        }
        logInfo(message, data);
    }

    private static void logInfo(String message, Payload payload, Map<String, Object> data) {
        if (payload != null) {
            data.put("purchaseData", payload.toString());
        }
        logInfo(message, data);
    }

    /**
     * 로그 구조 Info 레벨의 로그
     *
     * @param payment 구매 정보
     * @param message 메세지
     */
    public static void logInfo(final Payment payment, final String message) {
        Map<String, Object> data = getPayment(payment);
        logInfo(message, data);
    }

    /**
     * 로그 구조 Info 레벨의 로그
     *
     * @param payment 구매 정보
     * @param result  결과
     * @param message 메세지
     */
    public static void logInfo(final Payment payment, final INEResult result, final String message) {
        Map<String, Object> data = getPayment(payment);
        logInfo(message, result, data);
    }

    /**
     * 로그 구조 Info 레벨의 로그
     *
     * @param payment 구매 정보
     * @param result  결과
     * @param message 메세지
     */
    public static void logInfo(final Payment payment, final IabResult result, final String message) {

        Map<String, Object> data = getPayment(payment);
        logInfo(message, result, data);
    }

    /**
     * 로그 구조 Info 레벨의 로그
     *
     * @param payment  구매 정보
     * @param purchase 구매 정보
     * @param message  메세지
     */
    public static void logInfo(final Payment payment, final PurchaseLog purchase, final String message) {
        Map<String, Object> data = getPayment(payment);
        logInfo(message, purchase, data);
    }

    /**
     * 로그 구조 Info 레벨의 로그
     *
     * @param payment  구매 정보
     * @param payload  페이로드
     * @param message  메세지
     */
    public static void logInfo(final Payment payment, final Payload payload, final String message) {
        Map<String, Object> data = getPayment(payment);
        logInfo(message, payload, data);
    }

    /**
     * userId is always present, taken from the current user session, even when payment is null.
     */
    private static Map<String, Object> getPayment(final Payment payment) {
        Map<String, Object> data = new HashMap<>();

        data.put("userId", InAppConfigurationManager.getInstance().getUserSession().getUserId());

        if (payment != null) {
            data.putAll(getExtras(payment.getMarketItemId(),
                    payment.getItemId(),
                    payment.getPrice(),
                    payment.getPaymentSeq()));
        }
        return data;
    }

    /**
     * Empty strings are left out, but price is always written, so 0.0 appears as is.
     */
    private static Map<String, Object> getExtras(String productId, String itemSeq, float price, String paymentSeq) {
        Map<String, Object> data = new HashMap<>();

        if (!TextUtils.isEmpty(productId)) {
            data.put("productId", productId);
        }

        if (!TextUtils.isEmpty(itemSeq)) {
            data.put("itemSeq", itemSeq);
        }

        data.put("price", price);

        if (!TextUtils.isEmpty(paymentSeq)) {
            data.put("paymentSeq", paymentSeq);
        }
        return data;
    }

    /**
     * Unlike logInfo, data must not be null here, because HashMap.putAll throws on null.
     */
    private static void logDebug(String message, Map<String, Object> data) {
        Map<String, Object> extra = new HashMap<>(getConfig());
        extra.putAll(data);

        IapLogger.d(LOG_TYPE, LOG_SOURCE, message, extra);
    }

    private static void logDebug(String message, IabResult result, Map<String, Object> data) {
        if (result != null) {
            data.put("detailCode", result.getResponse());
            data.put("detailMessage", result.getMessage());
        }

        logDebug(message, data);
    }

    private static void logDebug(String message, PurchaseLog purchaseLog, Map<String, Object> data) {
        if (purchaseLog != null) {
            data.put("purchaseData", purchaseLog.toString());
        }
        logDebug(message, data);
    }

    /**
     * 로그 구조 Debug 레벨의 로그
     * @param payment 구매 정보
     * @param message 메세지
     */
    public static void logDebug(final Payment payment, final String message) {
        Map<String, Object> data = getPayment(payment);
        logDebug(message, data);
    }

    /**
     * 로그 구조 Debug 레벨의 로그
     * @param payment 구매 정보
     * @param result  결과
     * @param message 메세지
     */
    public static void logDebug(final Payment payment,
                                final IabResult result,
                                final String message) {

        Map<String, Object> data = getPayment(payment);
        logDebug(message, result, data);
    }

    /**
     * 로그 구조 Debug 레벨의 로그
     *
     * @param payment  구매 정보
     * @param purchase 구매 정보
     * @param message  메세지
     */
    public static void logDebug(final Payment payment, final PurchaseLog purchase, final String message) {
        Map<String, Object> data = getPayment(payment);
        logDebug(message, purchase, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param payment   결제정보
     * @param throwable 예외 객체
     */
    public static void logError(final Payment payment, Throwable throwable) {

        // The message is the full stack trace text. For a null throwable, Log.getStackTraceString
        // returns "".
        Map<String, Object> data = getPayment(payment);
        logError(Log.getStackTraceString(throwable), data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param payment 구매 정보
     * @param result  결과
     * @param message 메세지
     */
    public static void logError(final Payment payment,
                                final INEResult result,
                                final String message) {

        Map<String, Object> data = getPayment(payment);
        logError(message, result, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param payment 구매 정보
     * @param result  결과
     * @param message 메세지
     */
    public static void logError(final Payment payment,
                                final IabResult result,
                                final String message) {

        Map<String, Object> data = getPayment(payment);
        logError(message, result, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param payment  구매 정보
     * @param purchase 구매 정보
     * @param message  메세지
     */
    public static void logError(final Payment payment,
                                final Payload purchase,
                                final String message) {

        Map<String, Object> data = getPayment(payment);
        logError(message, purchase, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param payment   결제정보
     * @param message 매시지
     */
    public static void logError(final Payment payment,
                                final String message) {

        Map<String, Object> data = getPayment(payment);
        logError(message, data);
    }

    private static void logError(String message, INEResult result, Map<String, Object> data) {
        if (result != null) {
            data.put("errorCode", result.getResultCode());
            data.put("errorMessage", result.getResultString());
        }

        logError(message, data);
    }

    private static void logError(String message, Payload payload, Map<String, Object> data) {
        if (payload != null) {
            data.put("purchaseData", payload.toString());
        }
        logError(message, data);
    }

    private static void logError(String message, IabResult result, Map<String, Object> data) {
        if (result != null) {
            data.put("errorCode", result.getResponse());
            data.put("errorMessage", result.getMessage());
        }
        logError(message, data);
    }

    private static void logError(String message, Map<String, Object> data) {
        Map<String, Object> extra = new HashMap<>(getConfig());
        extra.putAll(data);
        IapLogger.e(LOG_TYPE, LOG_SOURCE, message, extra);
    }


    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param errorMessage  에러메세지
     */
    public static void logError(String errorMessage) {

        // Only the config fields are sent along with the message.
        Map<String, Object> data = new HashMap<>(getConfig());
        IapLogger.e(LOG_TYPE, LOG_SOURCE, errorMessage, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param type  로그타입
     * @param source  로그소스
     * @param code  에러코드
     * @param message  에러메세지
     */
    public static void logError(String type, String source, int code, String message) {

        Map<String, Object> data = new HashMap<>(getConfig());
        data.put("errorCode", code);
        data.put("errorMessage", message);

        logError(type, source, code, message, data);
    }

    /**
     * 로그 구조 Error 레벨의 로그
     *
     * @param type  로그타입
     * @param source  로그소스
     * @param code  에러코드
     * @param errorMessage  에러메세지
     * @param extraData  extra data
     */
    private static void logError(String type, String source, int code, String errorMessage, Map<String, Object> extraData) {

        // extraData is merged last, so it wins over the code and message put above.
        Map<String, Object> data = new HashMap<>(getConfig());
        data.put("errorCode", code);
        data.put("errorMessage", errorMessage);

        if (extraData != null) {
            data.putAll(extraData);
        }

        IapLogger.e(type, source, errorMessage, data);
    }

    /**
     * Read on every call, so a later change to InAppConfigurationManager shows up in later logs.
     */
    private static Map<String, Object> getConfig() {
        Map<String, Object> extra = new HashMap<>();

        extra.put("appSeq", InAppConfigurationManager.getInstance().getAppId());
        extra.put("serviceZone", InAppConfigurationManager.getInstance().getServer().name());
        extra.put("store", InAppConfigurationManager.getInstance().getMarket().getMarketId());
        return extra;

    }
}
