package com.pridalio.android.crash;

import java.util.Map;

/**
 * Supplies the app's own fields for a crash report, asked at the moment of the crash.
 */
public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}
