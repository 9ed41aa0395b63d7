/*
 * Static entry point for logging. It must be initialized once, after ToastSdk, with a
 * ToastLoggerConfiguration, and it then forwards log entries, crash reports, user fields and
 * listeners to one shared CoreLogger. The level methods turn a message, plus optional format
 * arguments or user fields, into a NORMAL LogEntry and send it through log(). Every forwarding
 * call goes through getCoreLogger, which throws until initialize has run.
 */
package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.api.SettingsDebugLog;

import java.util.Map;

public final class ToastLogger {
    private static final String TAG = "ToastLogger";

    /**
     * Set only after the CoreLogger has been created, so an initialize call that throws can be
     * retried.
     */
    private static boolean initialized;

    private static CoreLogger logger;


    private ToastLogger() {
    }

    public static synchronized void initialize(ToastLoggerConfiguration config) {
        if (!ToastSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
        } else if (initialized) {
            // A second call only logs a warning, and the first configuration stays in effect.
            ToastLog.w(TAG, "ToastLogger has already been initialized.");
            return;
        }

        if (ToastSdk.isDebugMode()) {
            SettingsDebugLog.setEnabled(true);
        }

        logger = createCoreLogger(config);

        initialized = true;
    }

    private static CoreLogger createCoreLogger(ToastLoggerConfiguration config) {
        Context context = ToastSdk.getApplicationContext();

        // Uses the application context held by ToastSdk rather than any context from the caller.
        return new CoreLogger(context, config.getProjectKey(), config.getServiceZone(), config.isEnabledCrashReporter());
    }

    public static void debug(String message, Object... args) {
        // Formats with the default locale before logging; for example debug("retry %d of %d", 2,
        // 5) logs "retry 2 of 5". A call with only a message resolves to the one-argument
        // overload, so a "%" in it is not treated as a format specifier.
        write(LogLevel.DEBUG, String.format(message, args), null);
    }

    public static void info(String message, Object... args) {
        write(LogLevel.INFO, String.format(message, args), null);
    }

    public static void warn(String message, Object... args) {
        write(LogLevel.WARN, String.format(message, args), null);
    }

    public static void error(String message, Object... args) {
        write(LogLevel.ERROR, String.format(message, args), null);
    }

    public static void fatal(String message, Object... args) {
        write(LogLevel.FATAL, String.format(message, args), null);
    }

    public static void debug(String message) {
        write(LogLevel.DEBUG, message, null);
    }

    public static void info(String message) {
        write(LogLevel.INFO, message, null);
    }

    public static void warn(String message) {
        write(LogLevel.WARN, message, null);
    }

    public static void error(String message) {
        write(LogLevel.ERROR, message, null);
    }

    public static void fatal(String message) {
        write(LogLevel.FATAL, message, null);
    }

    public static void debug(String message, Map<String, Object> userFields) {
        // A Map argument selects this overload instead of the varargs one, so the map becomes user
        // fields rather than a format argument.
        write(LogLevel.DEBUG, message, userFields);
    }

    public static void info(String message, Map<String, Object> userFields) {
        write(LogLevel.INFO, message, userFields);
    }

    public static void warn(String message, Map<String, Object> userFields) {
        write(LogLevel.WARN, message, userFields);
    }

    public static void error(String message, Map<String, Object> userFields) {
        write(LogLevel.ERROR, message, userFields);
    }

    public static void fatal(String message, Map<String, Object> userFields) {
        write(LogLevel.FATAL, message, userFields);
    }

    private static void write(LogLevel level, String message, Map<String, Object> userFields) {
        // A null message leaves the builder's empty-string default, and a null or empty map adds
        // no user fields, so build() does not fail on these inputs.
        LogEntry log = LogEntry.newBuilder()
                .setLogLevel(level)
                .setLogType("NORMAL")
                .setLogMessage(message)
                .setUserFields(userFields)
                .build();

        log(log);
    }

    public static void log(LogEntry log) {
        getCoreLogger().log(log);
    }

    public static void report(String reason, Throwable throwable) {
        report(reason, throwable, null);
    }

    public static void report(String reason, Throwable throwable, Map<String, Object> userFields) {
        getCoreLogger().report(reason, throwable, userFields);
    }

    public static void report(ExceptionLog exceptionLog) {
        getCoreLogger().report(exceptionLog);
    }

    public static void setUserField(String key, Object value) {
        getCoreLogger().setUserField(key, value);
    }

    public static void setLoggerListener(ToastLoggerListener listener) {
        getCoreLogger().setLoggerListener(listener);
    }

    public static void setCrashDataAdapter(CrashDataAdapter crashDataAdapter) {
        getCoreLogger().setCrashDataAdapter(crashDataAdapter);
    }

    /**
     * Synchronized on the same class lock as initialize, so a logger set there is visible here;
     * throws IllegalStateException if initialize has not completed.
     */
    private static synchronized CoreLogger getCoreLogger() {
        if (logger == null) {
            throw new IllegalStateException("You must initialize the Toast Logger by calling ToastLogger.initialize(ToastLoggerConfiguration).");
        }

        return logger;
    }
}
