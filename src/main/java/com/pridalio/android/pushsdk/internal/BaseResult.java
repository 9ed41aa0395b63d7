package com.pridalio.android.pushsdk.internal;

/**
 * Result of a typed PushSdk call: a PushSdk.ERROR_* code, 0 for success.
 */
public class BaseResult {
    private final int code;

    protected BaseResult(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "code=" + code + ", ";
    }
}
