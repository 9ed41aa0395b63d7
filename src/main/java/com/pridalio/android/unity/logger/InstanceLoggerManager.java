package com.pridalio.android.unity.logger;

import android.app.Activity;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.logger.LoggerConfiguration;
import com.pridalio.android.logger.LoggerManager;
import com.pridalio.android.logger.settings.LoggerSettings;

/**
 * The Unity side's named loggers, kept by LoggerManager under their project keys.
 */
public final class InstanceLoggerManager {
    private static final InstanceLoggerManager INSTANCE = new InstanceLoggerManager();

    private InstanceLoggerManager() {
    }

    public static InstanceLoggerManager getInstance() {
        return INSTANCE;
    }

    /** True when a logger for the key exists afterwards (a repeated key keeps the first one). */
    public boolean createLogger(Activity activity, String projectKey, LoggerSettings settings, ServiceZone serviceZone) {
        LoggerManager manager = LoggerManager.getInstance();
        synchronized (manager) {
            if (manager.hasLogger(projectKey)) {
                return true;
            }
            LoggerConfiguration config = new LoggerConfiguration.Builder()
                    .setProjectKey(projectKey)
                    .setSettings(settings)
                    .setServiceZone(serviceZone)
                    .build();
            return manager.newLogger(activity, config) != null;
        }
    }

    public Logger getLogger(String projectKey) {
        return LoggerManager.getInstance().getLogger(projectKey);
    }
}
