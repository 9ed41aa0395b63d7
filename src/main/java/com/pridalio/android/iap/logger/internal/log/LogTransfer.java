/*
 * Owns the thread that sends queued log batches to the collector and reports each outcome to a
 * listener. For each batch it stamps the send time, posts the entries through LoggingApi v2 and
 * classifies the reply. Transport failures go to onConnectionError, and HTTP failures, parse
 * failures and missing results go to onResponseError. Any parsed collector reply goes to onSuccess
 * with per-entry results, even one whose header marks failure. start and stop are synchronized;
 * stop interrupts the thread and clears it so that start can create a new one.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.text.TextUtils;

import com.pridalio.android.iap.http.HttpResponse;
import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.api.LoggingApi;
import com.pridalio.android.iap.logger.internal.api.LoggingResponseBody;
import com.pridalio.android.iap.logger.internal.api.LoggingResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

public class LogTransfer {

    private static final String TAG = LogTransfer.class.getSimpleName();

    private final BlockingQueue<BulkLog> mQueue;

    private LogTransferListener mLogTransferListener;
    private LogTransferThread mLogTransferThread;

    /* package */ LogTransfer(BlockingQueue<BulkLog> queue, LogTransferListener transferListener) {
        mQueue = queue;
        mLogTransferListener = transferListener;
    }

    /* package */
    synchronized void start() {
        if (mLogTransferThread == null) {
            mLogTransferThread = new LogTransferThread();
            mLogTransferThread.start();
        }
    }

    /* package */
    synchronized void stop() {
        if (mLogTransferThread != null) {
            mLogTransferThread.cancel();
            mLogTransferThread = null;
        }
    }

    public final class LogTransferThread extends Thread {

        /**
         * Each thread has its own API client, fixed to the v2 endpoint.
         */
        private final LoggingApi mLoggingApi = LoggingApi.newApi("v2");

        private BulkLog take() throws InterruptedException {
            return mQueue.take();
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() || !mQueue.isEmpty()) {
                mQueue.size();

                try {
                    final BulkLog bulkLog = take();
                    // Every entry in the batch gets the same send time, set just before the
                    // request and set again on each resend.
                    bulkLog.setSendTime(System.currentTimeMillis());

                    try {
                        HttpResponse response = mLoggingApi.call(bulkLog.gets());

                        // LoggingApi returns null when the entries could not be serialized; this
                        // path treats that as a server error, so the batch is discarded rather
                        // than stored.
                        if (response == null) {
                            mLogTransferListener.onResponseError(bulkLog, -1, "Response is null.");
                            continue;
                        }

                        // For a non-success HTTP status, the status code and message are passed on
                        // to the listener.
                        if (!response.isSuccess()) {
                            mLogTransferListener.onResponseError(bulkLog, response.getCode(), response.getMessage());
                            continue;
                        }

                        String body = response.getBody();
                        if (TextUtils.isEmpty(body)) {
                            mLogTransferListener.onResponseError(bulkLog, -1, "Response body is empty.");
                            continue;
                        }

                        List<Result> resultList = new ArrayList<>();

                        try {
                            LoggingResponseBody loggingResponse = new LoggingResponseBody(body);
                            // A header-level failure still goes to onSuccess, with one failed
                            // Result per entry carrying the header's code and message; for
                            // example, a 5-entry batch yields 5 identical failed results.
                            if (!loggingResponse.isSuccessful()) {
                                Collection<LogData> bulk = bulkLog.gets();
                                for (int i = 0; i < bulk.size(); i++) {
                                    resultList.add(new Result(false, loggingResponse.getCode(), loggingResponse.getMessage()));
                                }

                                mLogTransferListener.onSuccess(bulkLog, resultList);
                                continue;
                            }

                            List<LoggingResult> results = loggingResponse.getResults();
                            // getResults returns null for an empty resultList, and that case is
                            // reported as a response error with code -1.
                            if (results == null) {
                                mLogTransferListener.onResponseError(bulkLog, -1, "Result is empty.");
                                continue;
                            }

                            for (LoggingResult result : results) {
                                resultList.add(new Result(result.isSuccessful(), result.getCode(), result.getMessage()));
                            }

                            mLogTransferListener.onSuccess(bulkLog, resultList);
                        } catch (JSONException e) {
                            // Any missing or mistyped field in the reply ends up here, and the
                            // batch is then treated as a server error.
                            mLogTransferListener.onResponseError(bulkLog, -1, "JSON formatting error.");
                        }
                    } catch (IOException e) {
                        mLogTransferListener.onConnectionError(bulkLog, e);
                        // The connection failure is also applied to every batch still waiting:
                        // each one is handed to onConnectionError with the same exception, so it
                        // goes to storage instead of being sent now.
                        while (!mQueue.isEmpty()) {
                            mLogTransferListener.onConnectionError(mQueue.poll(), e);
                        }
                    }

                    // The 10 ms pause runs after a full success or a connection failure; the
                    // continue branches skip it.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LoggerDebug.d(TAG, "TransferThread was interrupted");
                    Thread.currentThread().interrupt();
                }
            }
        }

        /* package */
        void cancel() {
            interrupt();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            LoggerDebug.d(TAG, "TransferThread is finalize.");
        }

        /**
         * Holds the immutable per-entry outcome that is handed to onSuccess.
         */
        class Result {
            private final boolean mIsSuccessful;
            private final int mCode;
            private final String mMessage;

            Result(boolean isSuccessful, int code, String message) {
                mIsSuccessful = isSuccessful;
                mCode = code;
                mMessage = message;
            }

            boolean isSuccessful() {
                return mIsSuccessful;
            }

            int getCode() {
                return mCode;
            }

            String getMessage() {
                return mMessage;
            }
        }
    }
}
