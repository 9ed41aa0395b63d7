package com.pridalio.android.iap.logger.internal.log;

import java.util.Collection;

/**
 * Outcome of posting one BulkLog: a parsed reply, a connection failure (the batch is kept for a
 * resend) or a rejected or unreadable reply.
 */
interface LogTransferListener {
    void onSuccess(BulkLog bulkLog, Collection<LogTransfer.LogTransferThread.Result> results);

    void onConnectionError(BulkLog bulkLog, Exception exception);

    void onResponseError(BulkLog bulkLog, int errorCode, String errorMessage);
}
