package com.pridalio.android.logger;

import com.pridalio.android.util.Validate;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of levels where a higher priority means more severe, from DEBUG 0 to NONE 5. LEVELS
 * must stay declared above the constants that register into it.
 */
public class LogLevel {
    private static final ConcurrentMap<String, LogLevel> LEVELS = new ConcurrentHashMap<String, LogLevel>();

    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);

    public static final LogLevel INFO = new LogLevel("INFO", 1);

    public static final LogLevel WARN = new LogLevel("WARN", 2);

    public static final LogLevel ERROR = new LogLevel("ERROR", 3);

    public static final LogLevel FATAL = new LogLevel("FATAL", 4);

    public static final LogLevel NONE = new LogLevel("NONE", 5);


    private final String name;

    private final int priority;

    private LogLevel(String name, int priority) {
        // A negative priority is rejected.
        Validate.notNullOrEmpty(name, "Name cannot be null or empty.");

        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }

        this.name = name;
        this.priority = priority;

        // A duplicate name throws, which keeps names unique.
        if (LEVELS.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Level " + name + " has already benn defined.");
        }
    }

    public String name() {
        return name;
    }

    public int priority() {
        return priority;
    }

    /**
     * Returns true if the this LogLevel object is less priority than the one passed as a parameter, otherwise returns
     * false.
     */
    public boolean isLessPriorityThan(LogLevel logLevel) {
        // For example, DEBUG.isLessPriorityThan(WARN) is true because 0 < 2.
        return this.priority < logLevel.priority;
    }

    /**
     * Returns true if the this LogLevel object is more priority than the one passed as a parameter, otherwise returns
     * false.
     */
    public boolean isMorePriorityThan(LogLevel logLevel) {
        return this.priority > logLevel.priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else if (this == obj) {
            return true;
        }

        LogLevel logLevel = (LogLevel) obj;

        // Equal levels always share a name, so hashing by name alone stays consistent with this
        // check.
        return (this.name.equals(logLevel.name) && this.priority == logLevel.priority);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Order follows the map, not priority.
     */
    public static LogLevel[] values() {
        Collection<LogLevel> collection = LEVELS.values();

        return collection.toArray(new LogLevel[collection.size()]);
    }

    /**
     * Returns a LogLevel object for the provided name or the default level if the provided name is not valid.
     *
     * @param name the name to get
     * @param levelDefault the <code>LogLevel</code> to return if no match
     * @return the LogLevel object
     */
    public static LogLevel toLevel(String name, LogLevel levelDefault) {
        // Uppercased, so "warn" finds WARN. A null name throws NullPointerException instead of
        // returning the default.
        LogLevel level = LEVELS.get(name.toUpperCase(Locale.ROOT));

        return (level != null) ? level : levelDefault;
    }

    /**
     * Unlike toLevel, an unknown name throws instead of falling back.
     */
    public static LogLevel valueOf(String name) {
        LogLevel logLevel = LEVELS.get(name.toUpperCase(Locale.ROOT));

        if (logLevel == null) {
            throw new IllegalArgumentException("Unknown level constant [" + name + "].");
        }

        return logLevel;
    }
}
