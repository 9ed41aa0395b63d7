/*
 * Keeps the latest LaunchingInfo and the time it was stored, and refetches it once it is older
 * than the expiry interval. The first start() result, from the cache or a fetch, starts a periodic
 * scheduler. The manager registers itself as the scheduler's status listener, so each polled
 * status reaches onUpdate. When a polled status code differs from the cached one, the manager
 * fetches full info again and notifies the outer status listener.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

public class LaunchingManager implements LaunchingStatusUpdateListener {
    private static final String TAG = LaunchingManager.class.getSimpleName();

    /**
     * Shared with the scheduler, so the adapter set through setLaunchingClientAdapter also applies
     * to scheduled polls.
     */
    private final LaunchingClient mClient = new LaunchingClient();
    private final LaunchingScheduler mScheduler;
    private final long mExpireIntervalTimeMillis;

    private LaunchingInfo mLaunchingInfo;
    private long mLastUpdateTimeMillis;

    private LaunchingStatusUpdateListener mLaunchingStatusUpdateListener;
    private LaunchingInfoUpdateListener mLaunchingInfoUpdateListener;

    public LaunchingManager(ScheduledExecutorService scheduledExecutorService, long scheduleDelayTimeMillis,
                            long expireIntervalTimeMillis,
                            LaunchingStatusUpdateListener launchingStatusUpdateListener, LaunchingInfoUpdateListener launchingInfoUpdateListener) {
        mScheduler = new LaunchingScheduler(mClient, scheduledExecutorService, scheduleDelayTimeMillis);
        mScheduler.setStatusUpdateListener(this);

        mExpireIntervalTimeMillis = expireIntervalTimeMillis;

        mLaunchingStatusUpdateListener = launchingStatusUpdateListener;
        mLaunchingInfoUpdateListener = launchingInfoUpdateListener;
    }

    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    public void start(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> dataCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                // Polling begins after the first result arrives, whether it succeeded or failed.
                // The check keeps repeated start() calls from creating a second schedule.
                if (!mScheduler.isScheduled()) {
                    mScheduler.startSchedule();
                }

                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };

        // A cache that is still fresh answers at once with no request; otherwise the callback
        // waits for the network.
        if (!isNeedsUpdate()) {
            dataCallback.onCallback(mLaunchingInfo, null);
        } else {
            updateLaunchingInfo(dataCallback);
        }
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        mScheduler.stopSchedule();
    }

    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    public void updateLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> dataCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                // A failed fetch leaves the cache and timestamp as they were, so an expired or
                // missing cache stays due for refresh.
                if (error == null) {
                    onUpdateLaunchingInfo(data);
                }

                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };
        mClient.requestGetLaunching(dataCallback);
    }

    public void updateLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> dataCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException error) {
                if (error == null) {
                    onUpdateLaunchingStatus(data);
                }

                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };
        mClient.requestGetLaunchingStatus(dataCallback);
    }

    public boolean isNeedsUpdate() {
        if (mLaunchingInfo != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: expiry 60000, last update at 100000, now 170000; 70000 > 60000 gives true.
            // Exactly 60000 elapsed gives false.
            return currentTimeMillis - mLastUpdateTimeMillis > mExpireIntervalTimeMillis;
        }
        // With no cached info an update is always needed.
        return true;
    }

    public void resetLastUpdateTimeToZero() {
        // With zero, the elapsed time equals the current epoch milliseconds, which exceeds any
        // realistic interval, so the next check refetches.
        mLastUpdateTimeMillis = 0L;
    }

    private void onUpdateLaunchingInfo(LaunchingInfo data) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        if (mLaunchingInfoUpdateListener != null) {
            // The listener runs before the cache is replaced, so getLaunchingInfo called inside it
            // still returns the previous info.
            mLaunchingInfoUpdateListener.onLaunchingInfoUpdate(data);
        }

        if (mLaunchingInfo == null) {
            mLaunchingInfo = data;
            mLastUpdateTimeMillis = System.currentTimeMillis();

        } else {
            mLaunchingInfo = data;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        }
    }

    private void onUpdateLaunchingStatus(LaunchingStatus newStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");
        // Reached from onUpdate only after a null check on the cache, because the old code is read
        // from mLaunchingInfo.
        int oldStatusCode = mLaunchingInfo.getStatus().getCode();
        // Refreshed on every successful poll, even with no change, so each poll pushes cache
        // expiry later.
        mLastUpdateTimeMillis = System.currentTimeMillis();
        if (oldStatusCode != newStatus.getCode()) {
            // The refetch is asynchronous, so the status listener below is notified before the new
            // info is stored.
            updateLaunchingInfo(null);
            mLaunchingStatusUpdateListener.onUpdate(newStatus);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        // Polls that arrive before any info is cached are dropped.
        if (mLaunchingInfo != null) {
            onUpdateLaunchingStatus(status);
        }
    }
}
