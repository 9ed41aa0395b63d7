package com.pridalio.android.unity.core;

/**
 * Result codes that every plugin action may answer with, in the body's "resultCode".
 */
public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_PARAMETER(1),
    NOT_SUPPORTED_URI(2),
    PLUGIN_INTERNAL_ERROR(3);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
