package com.pridalio.android.iap.logger.internal.log;

import java.util.Collection;

/**
 * Receives each batch of 1 to 16 logs that LogReceiver takes from the receive queue.
 */
interface LogReceiverListener {
    void onCreateMessage(Collection<LogData> logDataList);
}
