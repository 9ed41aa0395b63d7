package com.pridalio.android.iap.api;

/**
 * This class represents results of making an API request.
 */
public class ApiResult {
    /**
     * Only CODE_0 counts as success in isSuccess. Every other code in this class is reported as a
     * failure, whether it is package-private or public.
     */
    static final int CODE_0 = 0;
    static final int CODE_1 = 1;
    static final int CODE_8 = 8;
    static final int CODE_9 = 9;

    /**
     * Callers outside the package can compare getCode() against these public codes. CODE_0 through
     * CODE_9 above stay package-private.
     */
    public static final int CODE_1100 = 1100;
    public static final int CODE_1101 = 1101;
    public static final int CODE_1102 = 1102;
    public static final int CODE_1103 = 1103;
    public static final int CODE_1104 = 1104;
    public static final int CODE_1106 = 1106;
    public static final int CODE_1113 = 1113;
    public static final int CODE_1201 = 1201;
    public static final int CODE_1202 = 1202;
    public static final int CODE_1203 = 1203;
    
    public static final int CODE_2102 = 2102;
    public static final int CODE_2110 = 2110;
    public static final int CODE_2111 = 2111;
    public static final int CODE_2112 = 2112;

    public static final int CODE_3001 = 3001;
    public static final int CODE_3300 = 3300;
    public static final int CODE_3301 = 3301;
    public static final int CODE_3401 = 3401;
    public static final int CODE_3402 = 3402;
    public static final int CODE_3403 = 3403;
    public static final int CODE_3404 = 3404;

    public static final int CODE_5000 = 5000;
    public static final int CODE_5001 = 5001;
    public static final int CODE_5002 = 5002;
    public static final int CODE_5003 = 5003;
    public static final int CODE_5004 = 5004;
    public static final int CODE_5005 = 5005;
    public static final int CODE_5006 = 5006;
    public static final int CODE_5007 = 5007;
    public static final int CODE_5008 = 5008;
    public static final int CODE_5009 = 5009;
    public static final int CODE_5010 = 5010;
    public static final int CODE_5011 = 5011;
    public static final int CODE_5012 = 5012;
    public static final int CODE_5013 = 5013;
    public static final int CODE_5014 = 5014;
    public static final int CODE_5015 = 5015;
    public static final int CODE_5016 = 5016;
    public static final int CODE_5017 = 5017;
    public static final int CODE_5018 = 5018;
    public static final int CODE_5024 = 5024;
    public static final int CODE_5025 = 5025;

    public static final int CODE_9980 = 9980;
    public static final int CODE_9999 = 9999;

    private final int code;
    private final String message;

    /**
     * Package-private, so only this package creates results. The code and message are kept as
     * given and never change afterwards.
     */
    ApiResult(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == CODE_0;
    }

    /**
     * This method determines whether the result indicates a failure or not.
     * @return The boolean value indicating a failure, if {@code true}; {@code false} otherwise.
     */
    public boolean isFailure() {
        // This is the exact complement of isSuccess, so any code other than CODE_0 is a failure,
        // including codes not declared here.
        return !isSuccess();
    }

    /**
     * This method returns the error code.
     * @return The error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * This method returns the description of the error.
     * @return The description of the error.
     */
    public String getMessage() {
        return message;
    }
}
