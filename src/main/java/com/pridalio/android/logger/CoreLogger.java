/*
 * Wraps a LoggerImpl that is built for one project key and zone and initialized in the
 * constructor, so construction fails with IllegalStateException when the logger's URL is
 * malformed. Ordinary and handled-exception logs pass straight to that logger. The crash handler
 * starts only when asked; at crash time it checks the settings, builds the log from the app's
 * foreground state, the launch id and the adapter's user fields, and passes it to logAndWait with
 * a time limit.
 */
package com.pridalio.android.logger;

import android.app.ActivityManager;
import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.crash.BaseCrashHandler;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.CrashLog;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.crash.HandledExceptionLog;
import com.pridalio.android.logger.settings.ConsoleSettings;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * The logger behind ToastLogger: a LoggerImpl of the project with the console's settings, plus
 * handled-exception reports and, when asked, a crash handler that sends the first uncaught
 * exception as a CrashLog (while the settings keep crash logs on).
 */
class CoreLogger {
    /**
     * Passed to logAndWait with each crash log; the value is in milliseconds, so the limit is five
     * seconds.
     */
    private static final long CRASH_SEND_TIMEOUT_MILLIS = 5000;

    private final Context context;
    private final LoggerImpl logger;
    /**
     * Volatile because the crash handler reads it on whichever thread crashed while the app sets
     * it from another thread; it may stay null, and then no user fields are attached.
     */
    private volatile CrashDataAdapter crashDataAdapter;

    CoreLogger(Context context, String projectKey, ServiceZone serviceZone, boolean enableCrashReporter) {
        // Only the application context is held here, so this logger keeps no activity alive.
        this.context = context.getApplicationContext();
        logger = new LoggerImpl(context, new LoggerConfiguration.Builder()
                .setProjectKey(projectKey)
                .setSettings(new ConsoleSettings())
                .setServiceZone(serviceZone)
                .build());
        try {
            logger.initialize();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        if (enableCrashReporter) {
            new CrashHandler().start();
        }
    }

    void log(LogEntry log) {
        logger.log(log);
    }

    void report(String reason, Throwable throwable, Map<String, Object> userFields) {
        logger.log(new HandledExceptionLog.Builder(context)
                .setMessage(reason)
                .setThrowable(throwable)
                .setUserFields(userFields)
                .build());
    }

    void report(ExceptionLog exceptionLog) {
        logger.log(exceptionLog);
    }

    void setUserField(String key, Object value) {
        logger.setUserField(key, value);
    }

    void setLoggerListener(ToastLoggerListener listener) {
        logger.setLoggerListener(listener);
    }

    void setCrashDataAdapter(CrashDataAdapter crashDataAdapter) {
        this.crashDataAdapter = crashDataAdapter;
    }

    private class CrashHandler extends BaseCrashHandler {
        @Override
        protected void onCrash(Throwable throwable, String errorId) {
            // Read at crash time, so a settings change made after the handler started still takes
            // effect.
            if (!logger.getSettings().isEnabledCrashLog()) {
                return;
            }
            // Active: the app was in the foreground when it crashed.
            ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(state);
            // Lower importance values mean a more visible process, so any value up to
            // IMPORTANCE_VISIBLE counts as active.
            boolean active = state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            String sessionId = ToastCore.getInstance().getAppLaunchId();
            // Read once into a local, so a concurrent setCrashDataAdapter cannot change it between
            // the null check and the getUserFields call.
            CrashDataAdapter adapter = crashDataAdapter;
            CrashLog crashLog = CrashLog.create(context, active)
                    .setThrowable(throwable)
                    .setSessionId(sessionId != null ? sessionId : ToastCore.getInstance().getFallbackId())
                    .setTransactionId(errorId)
                    .setUserFields(adapter != null ? adapter.getUserFields() : null)
                    .build();
            logger.logAndWait(crashLog, CRASH_SEND_TIMEOUT_MILLIS);
        }
    }
}
