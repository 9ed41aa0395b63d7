package com.pridalio.android.pushsdk.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class FutureUtils {
    private FutureUtils() {
    }

    /**
     * A future that is already done and holds the value.
     */
    public static <T> Future<T> completedFuture(T value) {
        FutureTask<T> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, value);
        task.run();
        return task;
    }
}
