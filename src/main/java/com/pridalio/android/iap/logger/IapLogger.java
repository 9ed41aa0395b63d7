package com.pridalio.android.iap.logger;

import android.content.Context;

import com.pridalio.android.iap.logger.internal.log.DefaultLogger;
import com.pridalio.android.iap.logger.internal.log.Logger;
import com.pridalio.android.logger.LogLevel;

import java.util.Map;

/**
 * 로그 기능을 제공하는 클래스
 * </br>
 * 초기화는 애플리케이션의 {@link Application#onCreate() onCreate} 에서 초기화하는 것을 권장
 * <pre>
 * class SampleApplication extend Application {
 *     &#64;Override
 *     public void onCreate() {
 *         super.onCreate();
 *         IapLogger.initialize(this);
 *     }
 * }
 * </pre>
 * </br>
 * 디버그 모드 제어
 * <pre>
 * IapLogger.setDebugMode(BuildConfig.DEBUG);
 * </pre>
 *
 */
public class IapLogger {

    private static final String TAG = "IapLogger";

    /**
     * LoggerConfiguration.build rejects a null or empty key, so this must be non-empty.
     */
    private static final String PROJECT_KEY = "YOUR_LOG_PROJECT_KEY";

    /**
     * Null until initialize runs. Every send before that is dropped without notice.
     */
    private static Logger sLogger = null;

    private IapLogger() {
    }

    /**
     * 로깅 모듈 초기화
     *
     * @param context an application context
     */
    public synchronized static void initialize(Context context) {
        // Repeated calls keep the first logger and only print a debug line.
        if (sLogger != null) {
            LoggerDebug.d(TAG, "It has already been initialized.");
            return;
        }

        LoggerConfiguration config = new LoggerConfiguration.Builder()
                .setProjectKey(PROJECT_KEY)
                .build();

        // The application context is kept, so this static logger never holds an Activity.
        sLogger = new DefaultLogger(context.getApplicationContext(), config);
    }

    /**
     * 디버그 모드 제어
     *
     * @param debug enable debug mode
     */
    public static void setDebugMode(boolean debug) {
        LoggerDebug.setDebugMode(debug);
    }

    /**
     * INFO 로그 전송
     *
     * @param logType    로그 type
     * @param logSource  로그 source
     * @param logMessage 로그 내용
     * @param logField   로그 사용자 데이터
     */
    public static void i(String logType, String logSource, String logMessage, Map<String, Object> logField) {
        internalSend(logType, logSource, LogLevel.INFO, logMessage, logField);
    }

    /**
     * DEBUG 로그 전송
     *
     * @param logType    로그 type
     * @param logSource  로그 source
     * @param logMessage 로그 내용
     * @param logField   로그 사용자 데이터
     */
    public static void d(String logType, String logSource, String logMessage, Map<String, Object> logField) {
        internalSend(logType, logSource, LogLevel.DEBUG, logMessage, logField);
    }

    /**
     * ERROR 로그 전송
     *
     * @param logType    로그 type
     * @param logSource  로그 source
     * @param logMessage 로그 내용
     * @param logField   로그 사용자 데이터
     */
    public static void e(String logType, String logSource, String logMessage, Map<String, Object> logField) {
        internalSend(logType, logSource, LogLevel.ERROR, logMessage, logField);
    }

    /**
     * The level is set explicitly. A null type, source or message is turned into "" by
     * LogObject.Builder.
     */
    private static void internalSend(String logType, String logSource, LogLevel level, String logMessage, Map<String, Object> logField) {
        if (sLogger != null) {
            LogObject object = new LogObject.Builder()
                    .setLogMessage(logMessage)
                    .setLogLevel(level)
                    .setLogType(logType)
                    .setLogSource(logSource)
                    .build();

            // logField travels beside the LogObject rather than being merged into it here.
            sLogger.log(object, logField);
        }
    }

}
