/*
 * Entry point for recording a log object together with extra fields.
 */
package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LogObject;

import java.util.Map;

public interface Logger {
    void log(LogObject logObject, Map<? extends String, ?> collectionData);
}
