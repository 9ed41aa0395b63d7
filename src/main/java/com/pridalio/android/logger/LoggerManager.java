/*
 * Process-wide registry that creates, initializes and hands out one Logger per project key.
 */
package com.pridalio.android.logger;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoggerManager {
    private static final String TAG = "LoggerManager";

    private final Map<String, Logger> loggers;


    private LoggerManager() {
        loggers = new ConcurrentHashMap<String, Logger>();
    }

    public static LoggerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so two threads cannot both pass the duplicate check and create a logger for the
     * same key.
     */
    public synchronized Logger newLogger(Context context, LoggerConfiguration config) {
        final String projectKey = config.getProjectKey();

        if (loggers.containsKey(projectKey)) {
            throw new IllegalStateException("There is already a Logger instance for '" + projectKey +
                    "'. You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
        }

        LoggerImpl logger = null;
        try {
            logger = new LoggerImpl(context, config);
            // The logger is stored only after initialize() succeeds. If construction or
            // initialization throws MalformedURLException, the stack trace is printed, null is
            // returned and the key stays free for a later attempt.
            logger.initialize();

            loggers.put(projectKey, logger);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return logger;
    }

    public synchronized boolean hasLogger(String projectKey) {
        return loggers.containsKey(projectKey);
    }

    public synchronized Logger getLogger(String projectKey) {
        return loggers.get(projectKey);
    }


    // Lazily created singleton holder.
    private static class InstanceHolder {
        /**
         * Created on the first getInstance() call; JVM class initialization makes this thread-safe
         * without locking.
         */
        private static final LoggerManager INSTANCE = new LoggerManager();
    }
}
