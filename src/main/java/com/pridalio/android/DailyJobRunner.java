/*
 * Runs background work on one lazily created thread and lets a job keyed by a string run at most
 * once per local calendar day. runDaily compares the day of the stored last run time with today,
 * once before queuing and again on the worker thread. It then runs the job and stores the current
 * time under the key in a SecurePreferences store. The shared instance, its executor and the store
 * are all made on first use.
 */
package com.pridalio.android;

import android.content.Context;

import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.Validate;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DailyJobRunner {
    private static final String PREFERENCES_NAME = "com.pridalio.ScheduledJob.Preferences";
    private ScheduledExecutorService executor;
    private SecurePreferences preferences;

    private static class Holder {
        /**
         * The JVM initializes this class once, on the first getInstance call, so exactly one
         * runner exists.
         */
        private static final DailyJobRunner INSTANCE = new DailyJobRunner();
    }

    private DailyJobRunner() {
    }

    public static DailyJobRunner getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * With a single thread, jobs from schedule, execute and runDaily run one after another, never
     * at the same time.
     */
    private synchronized ScheduledExecutorService getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadScheduledExecutor();
        }
        Validate.notNull(this.executor, "Background executor cannot be null.");
        return this.executor;
    }

    private synchronized SecurePreferences getPreferences(Context context) {
        if (this.preferences == null) {
            this.preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return this.preferences;
    }

    /**
     * With a fixed delay, each next run starts period units after the previous run has finished.
     */
    void schedule(Runnable job, int delay, int period, TimeUnit timeUnit) {
        getExecutor().scheduleWithFixedDelay(job, delay, period, timeUnit);
    }

    void execute(Runnable job) {
        getExecutor().execute(job);
    }

    public void runDaily(final Context context, final String key, final Runnable job) {
        // Runs the job at most once per calendar day for the given key
        if (!hasRunToday(context, key)) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Jobs run one at a time, so an earlier queued run for this key has saved its time
                    if (hasRunToday(context, key)) {
                        return;
                    }
                    // If the job throws, the time below is not saved, so a later runDaily call
                    // tries it again.
                    job.run();
                    DailyJobRunner.this.saveLastRun(context, key, System.currentTimeMillis());
                }
            });
        }
    }

    private boolean hasRunToday(Context context, String key) {
        // Equal midnights mean the same local day: a run at 23:50 and a check at 00:10 the next
        // day differ, so the job may run again.
        return startOfDay(getLastRun(context, key)) == startOfDay(System.currentTimeMillis());
    }

    private static long startOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void saveLastRun(Context context, String key, long lastRun) {
        getPreferences(context).putLong(key, lastRun);
    }

    private long getLastRun(Context context, String key) {
        // With no stored value this gives 0, whose day is not today, so a key never seen before
        // counts as not yet run.
        return getPreferences(context).getLong(key, 0L);
    }
}
