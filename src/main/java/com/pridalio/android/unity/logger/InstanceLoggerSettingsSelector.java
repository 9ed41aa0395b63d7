package com.pridalio.android.unity.logger;

import com.pridalio.android.logger.settings.ConsoleSettings;
import com.pridalio.android.logger.settings.DefaultSettings;
import com.pridalio.android.logger.settings.LoggerSettings;

/**
 * Maps the setting name that Unity sends to new settings: "Console" (fetched from the console)
 * or "Default"; any other name gets the default settings.
 */
public final class InstanceLoggerSettingsSelector {
    private InstanceLoggerSettingsSelector() {
    }

    public static LoggerSettings getSettings(String name) {
        return "Console".equalsIgnoreCase(name) ? new ConsoleSettings() : new DefaultSettings();
    }
}
