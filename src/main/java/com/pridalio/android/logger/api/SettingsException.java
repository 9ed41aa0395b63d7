/*
 * A checked exception that SettingsApi throws for every settings-fetch failure. Its constructors
 * are package-private, so only this package creates it.
 */
package com.pridalio.android.logger.api;

/**
 * Exception for Settings.
 */
public class SettingsException extends Exception {

    private static final long serialVersionUID = -8244524869768435138L;

    SettingsException(String message) {
        super(message);
    }

    SettingsException(String message, Throwable cause) {
        super(message, cause);
    }

}
