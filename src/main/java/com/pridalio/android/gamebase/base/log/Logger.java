/*
 * Filters every log call by comparing its android.util.Log priority with a shared minimum, and
 * prefixes each tag before writing through Log.println. Both settings are static volatile fields,
 * so a change made on one thread applies to the next log call on any thread.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's log: android.util.Log with a minimum level (an android.util.Log priority, set by
 * GamebaseLogger: 2 verbose, 5 warn) and a tag prefix.
 */
public final class Logger {
    /**
     * Defaults to WARN, so until setLogLevel is called only warn and error lines appear.
     */
    private static volatile int sLogLevel = Log.WARN;
    private static volatile String sTagPrefix = "";

    private Logger() {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    /** Tags become "[logName][prefix]tag"; an empty part is left out. */
    public static void setMessagePrefix(String logName, String prefix) {
        StringBuilder builder = new StringBuilder();
        if (logName != null && !logName.isEmpty()) {
            builder.append('[').append(logName).append(']');
        }
        if (prefix != null && !prefix.isEmpty()) {
            builder.append('[').append(prefix).append(']');
        }
        // For example, logName "App" with an empty prefix gives "[App]", so the tag "Auth" is
        // written as "[App]Auth".
        sTagPrefix = builder.toString();
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The stack trace is appended to the message, so it is filtered at ERROR along with the
        // rest.
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= sLogLevel) {
            // String.valueOf turns a null message into "null", because Log.println rejects a null
            // message.
            Log.println(priority, sTagPrefix + tag, String.valueOf(msg));
        }
    }
}
