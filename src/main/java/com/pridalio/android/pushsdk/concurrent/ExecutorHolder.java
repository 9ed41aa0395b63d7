package com.pridalio.android.pushsdk.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared worker pool. It grows as needed, because a task on it may wait for another task
 * submitted to it (NotificationConverter).
 */
public final class ExecutorHolder {
    public final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PushSdk-Worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorHolder() {
    }

    public static final class Holder {
        public static final ExecutorHolder INSTANCE = new ExecutorHolder();

        private Holder() {
        }
    }
}
