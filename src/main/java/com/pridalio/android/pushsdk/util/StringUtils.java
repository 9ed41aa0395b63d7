/*
 * Text helpers for logging stack traces and checking for blank strings.
 */
package com.pridalio.android.pushsdk.util;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Lists frames only, one per line, with the first frame lacking the "at " prefix. The
     * throwable's type and message are left out, and an empty trace gives an empty string.
     */
    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "(null)";
        }

        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();

        if (stackTrace == null) {
            return "(null)";
        }

        if (stackTrace.length > 0) {
            builder.append(stackTrace[0].toString()).append("\n");
        }

        for (int i = 1; i < stackTrace.length; i++) {
            builder.append("at ").append(stackTrace[i].toString()).append("\n");
        }

        return builder.toString();
    }

    public static boolean isBlank(String str) {
        // Check if null
        if (str == null) {
            return true;
        }

        // trim drops every character up to and including the space, so a string of only tabs or
        // newlines counts as blank.
        return str.trim().length() <= 0;
    }
}
