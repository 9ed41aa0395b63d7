/*
 * Owns the thread that drains single log entries from a shared queue and hands them to a listener
 * in batches. start and stop are synchronized and idempotent. start creates the thread only if
 * none exists, and stop interrupts the thread and forgets it so that a later start can create a
 * new one.
 */
package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LoggerDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class LogReceiver {

    private static final String TAG = LogReceiver.class.getSimpleName();

    private final BlockingQueue<LogData> mQueue;

    private LogReceiverListener mListener;
    private LogReceiverThread mLogReceiverThread;

    /* package */ LogReceiver(BlockingQueue<LogData> queue, LogReceiverListener listener) {
        mQueue = queue;
        mListener = listener;
    }

    /* package */
    synchronized void start() {
        if (mLogReceiverThread == null) {
            mLogReceiverThread = new LogReceiverThread();
            mLogReceiverThread.start();
        }
    }

    /* package */
    synchronized void stop() {
        if (mLogReceiverThread != null) {
            mLogReceiverThread.cancel();
            mLogReceiverThread = null;
        }
    }

    public final class LogReceiverThread extends Thread {

        private static final int BULK_MAX_COUNT = 15;

        /**
         * Blocks for the first entry, then takes up to 15 more of those already waiting, so a
         * batch holds 1 to 16 entries. With 40 waiting, the batches are 1 + 15 = 16, then 16, then
         * 1 + 7 = 8.
         */
        private List<LogData> take() throws InterruptedException {
            List<LogData> messageList = new ArrayList<>();
            messageList.add(mQueue.take());

            // The size is read once, so entries that arrive during the loop wait for the next
            // batch.
            int count = mQueue.size();
            for (int i = 0; i < count; i++) {
                if (i >= BULK_MAX_COUNT) {
                    // It is to limit the maximum count of log.
                    break;
                }
                messageList.add(mQueue.poll());
            }

            return messageList;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() || !mQueue.isEmpty()) {
                try {
                    List<LogData> messageList = take();
                    // The listener runs on this thread, so a slow listener, such as one blocked on
                    // a full transfer queue, stalls batching.
                    mListener.onCreateMessage(messageList);
                    // Entries logged during this pause are picked up by the next batch.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LoggerDebug.d(TAG, "ReceiveThread was interrupted");
                    // Restores the interrupt flag so that the loop condition sees the stop
                    // request.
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
            LoggerDebug.d(TAG, "ReceiveThread is finalize.");
        }
    }
}
