package com.pridalio.android.unity.logger;

/**
 * Result codes of the logger actions, beside the common ones.
 */
public enum LoggerPluginResultCode {
    NOT_INITIALIZE(100);

    private final int code;

    LoggerPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
