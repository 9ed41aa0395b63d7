/*
 * Polls launching status on a caller-supplied ScheduledExecutorService at a fixed rate. The
 * configured delay is used both as the initial delay and as the period. Each successful poll is
 * handed to the status listener; failed polls are dropped and the next tick tries again. Stopping
 * cancels the future and clears it, which allows a later start.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
    private static final String TAG = LaunchingScheduler.class.getSimpleName();

    private final LaunchingClient mClient;
    private final ScheduledExecutorService mScheduledThreadPool;
    private final long mScheduleDelayTimeMillis;
    /**
     * Null means no schedule is active; isScheduled reads only this field.
     */
    private ScheduledFuture mScheduledLaunching;

    private LaunchingStatusUpdateListener mStatusUpdateListener;

    public LaunchingScheduler(LaunchingClient client, ScheduledExecutorService scheduledExecutorService,
                              long scheduleDelayTimeMillis) {
        mClient = client;
        mScheduledThreadPool = scheduledExecutorService;
        mScheduleDelayTimeMillis = scheduleDelayTimeMillis;
    }

    public void setStatusUpdateListener(LaunchingStatusUpdateListener launchingStatusUpdateListener) {
        mStatusUpdateListener = launchingStatusUpdateListener;
    }

    public void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        if (!isScheduled()) {
            // Example: with 30000 the first poll runs 30 s after start, then every 30 s.
            // scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException.
            final long delayTimeMillis = mScheduleDelayTimeMillis;
            mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onScheduled();
                }
            }, delayTimeMillis, delayTimeMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledLaunching != null) {
            // false does not interrupt a poll that is already running. Because requests are
            // asynchronous, a result can still reach the listener after stopping.
            mScheduledLaunching.cancel(false);
            mScheduledLaunching = null;
        }
    }

    public boolean isScheduled() {
        return mScheduledLaunching != null;
    }

    private void onScheduled() {
        Logger.d(TAG, "onScheduled()");

        GamebaseDataCallback<LaunchingStatus> dataCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException error) {
                // Errors are ignored here; the next tick polls again.
                if (error == null) {
                    onUpdate(data);
                }
            }
        };

        mClient.requestGetLaunchingStatus(dataCallback);
    }

    private void onUpdate(LaunchingStatus status) {

        // With no listener set, the polled status is discarded.
        if (mStatusUpdateListener != null) {
            mStatusUpdateListener.onUpdate(status);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
