/*
 * Stand-in for the closed billing library's result type: success, a code and its text.
 */
package com.nhnent.common;

public class INEResult {
    private final int resultCode;
    private final String resultString;

    public INEResult(int resultCode, String resultString) {
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultString() {
        return resultString;
    }
}
