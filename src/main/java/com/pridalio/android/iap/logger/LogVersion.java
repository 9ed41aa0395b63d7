package com.pridalio.android.iap.logger;

/**
 * 로거에 대한 버전 정보
 */
public class LogVersion {

    /**
     * Written into every LogObject under "logVersion".
     */
    public static final String VERSION = "v2";

}
