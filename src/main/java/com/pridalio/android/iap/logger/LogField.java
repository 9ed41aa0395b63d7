/*
 * Defines the map keys under which log records store their standard fields, each marked with
 * ReservedLogField. LogObject writes its type, source, version, level, message, creation time and
 * transaction id under these keys.
 */
package com.pridalio.android.iap.logger;

import com.pridalio.android.iap.logger.internal.annotation.ReservedLogField;

public final class LogField {

    @ReservedLogField
    public static final String LOG_SEND_TIME = "sendTime";
    @ReservedLogField
    public static final String LOG_BULK_INDEX = "lncBulkIndex";
    @ReservedLogField
    public static final String LOG_CREATE_TIME = "createTime";
    @ReservedLogField
    public static final String LOG_VERSION = "logVersion";
    @ReservedLogField
    public static final String LOG_TYPE = "logType";
    @ReservedLogField
    public static final String LOG_LEVEL = "logLevel";
    @ReservedLogField
    public static final String LOG_SOURCE = "logSource";
    /**
     * The message is stored under the key "body", not under a key named after the constant.
     */
    @ReservedLogField
    public static final String LOG_MESSAGE = "body";
    @ReservedLogField
    public static final String LOG_TRANSACTION_ID = "transactionID";
    /**
     * This holds the text "projectName", even though the constant is named PROJECT_KEY.
     */
    @ReservedLogField
    public static final String PROJECT_KEY = "projectName";
    @ReservedLogField
    public static final String PROJECT_VERSION = "projectVersion";
    @ReservedLogField
    public static final String OS = "os";
    @ReservedLogField
    public static final String OS_VERSION = "osVersion";
    @ReservedLogField
    public static final String DEVICE_MODEL = "deviceModel";
    @ReservedLogField
    public static final String COUNTRY_CODE = "countryCode";
    @ReservedLogField
    public static final String LANGUAGE_CODE = "languageCode";
    @ReservedLogField
    public static final String APP_ID = "appId";
    @ReservedLogField
    public static final String APP_NAME = "appName";

    private static final String TAG = LogField.class.getSimpleName();

}
