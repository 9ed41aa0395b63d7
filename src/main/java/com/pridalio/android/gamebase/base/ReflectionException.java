package com.pridalio.android.gamebase.base;

/**
 * A class loaded by name (an adapter module) could not be found or created.
 */
public class ReflectionException extends Exception {
    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
