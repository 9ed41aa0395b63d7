/*
 * Robolectric tests for the SDK's helpers. They cover the once-a-day job runner with its
 * one-at-a-time execution, and local broadcasts that are queued versus sent at once. They also
 * cover preferences that read values back while their stored file never shows them in plain text,
 * and the running-process lister.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pridalio.android.process.ProcessLister;
import com.pridalio.android.util.SecurePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDailyJobRunsOncePerDayAndKey() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        // The nanoTime suffix gives each run a fresh key, so a time saved by an earlier run cannot
        // suppress this one.
        String key = "daily-" + System.nanoTime();
        // Two rounds with the same key: the first runs the job, and the second finds today's run
        // already saved and skips it.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            DailyJobRunner.getInstance().runDaily(app, key, new Runnable() {
                @Override
                public void run() {
                    runs.incrementAndGet();
                }
            });
            // Jobs run one at a time, so this one runs after the daily job and its save.
            DailyJobRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        assertEquals(1, runs.get());

        // Asked twice while the runner is busy, before either run could save its time.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // Holds the runner on the latch for up to 5 s, which keeps the two runDaily requests below
        // waiting in line.
        DailyJobRunner.getInstance().execute(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        String twice = "daily-twice-" + System.nanoTime();
        DailyJobRunner.getInstance().runDaily(app, twice, runs::incrementAndGet);
        DailyJobRunner.getInstance().runDaily(app, twice, runs::incrementAndGet);
        DailyJobRunner.getInstance().execute(done::countDown);
        busy.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The count goes from 1 to 2, so only one of the two queued requests for the new key ran.
        assertEquals(2, runs.get());
    }

    @Test
    public void enqueuedIntentsWaitForTheMainLooperAndSentOnesArriveAtOnce() {
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        manager.registerReceiver(receiver, new IntentFilter("test.LATER"));
        manager.registerReceiver(receiver, new IntentFilter("test.NOW"));

        // enqueueIntent reports whether any receiver matched: true for a registered action, false
        // for one that nobody listens to. The matched intent is delivered later, so nothing has
        // arrived yet.
        assertTrue(manager.enqueueIntent(new Intent("test.LATER")));
        assertFalse(manager.enqueueIntent(new Intent("test.NOBODY")));
        assertTrue(received.isEmpty());
        // After sendBroadcast both actions are present with LATER first, so sending also delivers
        // the queued intent, ahead of the new one, without the looper running.
        manager.sendBroadcast(new Intent("test.NOW"));
        assertEquals("[test.LATER, test.NOW]", received.toString());

        manager.unregisterReceiver(receiver);
        // After unregistering, even an idled main looper delivers nothing more, so the count stays
        // at 2.
        manager.sendBroadcast(new Intent("test.NOW"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    @Test
    public void securePreferencesReadBackWhatTheyWroteAndHideIt() {
        SecurePreferences preferences = new SecurePreferences(app, "secure-test");
        preferences.putString("name", "mummy");
        preferences.putLong("count", 42L);
        // The value is read back through a second instance of the same name, which checks that it
        // outlives the instance that wrote it.
        assertEquals("mummy", new SecurePreferences(app, "secure-test").getString("name", null));
        assertEquals(42L, preferences.getLong("count", 0L));
        assertEquals(7L, preferences.getLong("missing", 7L));
        // The raw shared-preferences file of the same name must not contain the plain value
        // "mummy".
        assertFalse(app.getSharedPreferences("secure-test", 0).getAll().toString().contains("mummy"));
    }

    @Test
    public void runningProcessesAreListedFromProc() {
        // The test host's processes include the JVM, so at least one name containing "java" with a
        // positive start time must appear.
        List<ProcessLister.ProcessInfo> processes = ProcessLister.listRunningProcesses(app);
        assertNotNull(processes);
        boolean found = false;
        for (ProcessLister.ProcessInfo process : processes) {
            found |= process.getProcessName().contains("java") && process.getStartTime() > 0;
        }
        assertTrue(found);
    }
}
