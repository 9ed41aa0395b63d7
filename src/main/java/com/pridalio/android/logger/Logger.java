package com.pridalio.android.logger;

/**
 * A logger of one log project, from LoggerManager.
 */
public interface Logger {
    void log(LogEntry log);

    /** A field sent with every later log of this logger. */
    void setUserField(String key, Object value);
}
