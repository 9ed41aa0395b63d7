package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Told what became of each log: sent, dropped by a filter, kept to be sent later, or failed.
 */
public interface ToastLoggerListener {
    void onSuccess(LogEntry log);

    void onFilter(LogEntry log, LogFilter filter);

    void onSave(LogEntry log);

    void onError(LogEntry log, Exception e);
}
