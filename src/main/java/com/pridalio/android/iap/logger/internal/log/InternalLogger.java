/*
 * Runs the pipeline that moves log entries from callers to the collector and keeps failed batches
 * on disk. log only offers entries to a bounded receive queue, and the receiver thread groups them
 * into a BulkLog. sendLog records that batch in a reserved map by transaction id and puts it on
 * the transfer queue for the transfer thread. Transfer outcomes decide storage: a connection error
 * persists the batch, while success or a server error deletes it. When the network reports a
 * connection, one stored batch is read and resent unless it is already in flight.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;
import android.net.NetworkInfo;

import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.storage.LogStorage;
import com.pridalio.android.iap.util.NetworkManager;
import com.pridalio.android.iap.util.NetworkReceiver;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

class InternalLogger extends Thread {

    private static final String TAG = InternalLogger.class.getSimpleName();

    private static final int LOG_RECEIVER_QUEUE_CAPACITY = 2048;
    private static final int LOG_TRANSFER_QUEUE_CAPACITY = 2048;

    private final BlockingQueue<LogData> mReceiveQueue = new LinkedBlockingQueue<>(LOG_RECEIVER_QUEUE_CAPACITY);
    private final BlockingQueue<BulkLog> mTransferQueue = new LinkedBlockingQueue<>(LOG_TRANSFER_QUEUE_CAPACITY);
    /**
     * Holds batches handed to the transfer queue but not yet resolved, keyed by transaction id;
     * sendSavedLog checks it so a stored batch that is already queued is not queued again.
     */
    private final Map<String, BulkLog> mReservedLogs = new ConcurrentHashMap<>();

    private final LogStorage mLogStorage;
    private LogReceiver mLogReceiver;
    private LogTransfer mLogTransfer;
    private NetworkReceiver mNetworkReceiver;

    /* package */
    InternalLogger(Context context, String projectKey) {
        // Storage lives under the app's private files directory, with one folder per project key.
        mLogStorage = new LogStorage(getStoragePath(context, projectKey));

        mLogReceiver = new LogReceiver(mReceiveQueue, new LogReceiverListener() {
            @Override
            public void onCreateMessage(Collection<LogData> logDataList) {
                BulkLog bulkLog = new BulkLog(logDataList);
                sendLog(bulkLog);
            }
        });

        mLogTransfer = new LogTransfer(mTransferQueue, new LogTransferListener() {
            @Override
            public void onSuccess(BulkLog bulkLog, Collection<LogTransfer.LogTransferThread.Result> results) {
                // A sent batch is also deleted from storage, which matters when it was a resend of
                // a saved batch.
                removeLog(bulkLog);
            }

            @Override
            public void onConnectionError(BulkLog bulkLog, Exception exception) {
                // Only connection failures are kept for retry; the batch is written unless storage
                // already holds it.
                saveLog(bulkLog);
            }

            @Override
            public void onResponseError(BulkLog bulkLog, int errorCode, String errorMessage) {
                // Server rejections are dropped, not retried.
                removeLog(bulkLog);
            }
        });

        mNetworkReceiver = new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo info) {
                int networkType = (info != null) ? info.getType() : -1;
                boolean connected = (info != null && info.isConnected());
                LoggerDebug.d(TAG, "NetworkReceiver#onReceive(" + networkType + ", connected:" + connected + ")");

                // Each connectivity event resends at most one stored batch.
                if (connected) {
                    sendSavedLog();
                }
            }
        };
        NetworkManager.registerReceiver(context, mNetworkReceiver);

        mLogReceiver.start();
        mLogTransfer.start();
    }

    private static String getStoragePath(Context context, String projectKey) {
        File filesDir = context.getFilesDir();
        return filesDir.getAbsolutePath() + "/toast/iap/log/" + projectKey;
    }

    void log(LogData logData) {
        // Does not block: once 2048 entries are waiting, further entries are discarded and only a
        // debug line is written.
        boolean offered = mReceiveQueue.offer(logData);
        if (!offered) {
            LoggerDebug.d(TAG, "The receive queue is full.");
        }
    }

    private void sendLog(BulkLog bulkLog) {
        mReservedLogs.put(bulkLog.getTransactionId(), bulkLog);
        try {
            // put blocks the receiver thread until the transfer queue, capped at 2048 batches, has
            // room.
            mTransferQueue.put(bulkLog);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with removeLog and sendSavedLog so that the contains-then-write check and
     * storage reads do not interleave. Returns true only when the batch was newly written.
     */
    private synchronized boolean saveLog(BulkLog bulkLog) {
        mReservedLogs.remove(bulkLog.getTransactionId());
        boolean saved = !mLogStorage.contains(bulkLog);
        if (saved) {
            mLogStorage.write(bulkLog);
        }

        return saved;
    }

    private synchronized void removeLog(BulkLog bulkLog) {
        mReservedLogs.remove(bulkLog.getTransactionId());
        mLogStorage.remove(bulkLog);
    }

    private void sendSavedLog() {
        BulkLog savedBulkLog;
        synchronized (this) {
            savedBulkLog = mLogStorage.read();
            // Checking and reserving inside the same lock keeps two connectivity events from
            // queuing the same stored batch twice.
            if (savedBulkLog == null || mReservedLogs.containsKey(savedBulkLog.getTransactionId())) {
                return;
            }
            mReservedLogs.put(savedBulkLog.getTransactionId(), savedBulkLog);
        }
        LoggerDebug.d(TAG, "InternalLogger#sendSavedLog(" + savedBulkLog.getTransactionId() + ")");
        sendLog(savedBulkLog);
    }
}
