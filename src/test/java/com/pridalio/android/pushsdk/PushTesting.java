package com.pridalio.android.pushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.PushServers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/** Test helpers: the servers the push jobs reach, and waiting for work on other threads. */
public final class PushTesting {
    private PushTesting() {
    }

    /** Starts the push servers and a log collector that records the audit logs. */
    public static void startServers() throws IOException {
        PushServers.start();
        startAuditSink();
    }

    /** Starts the log collector alone. */
    public static void startAuditSink() throws IOException {
        LogCollector.start().clear();
    }

    /** Audit logs that the log collector received. */
    public static List<JSONObject> auditLogs() throws IOException {
        return LogCollector.start().entries();
    }

    /** Registers with the typed API and waits for its result. */
    public static PushRegisterResult register(PushParams params) throws Exception {
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();
        PushSdk.register(params, new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        });
        await(notNull(result));
        return result.get();
    }

    /** Holds once the reference is set. */
    public static Callable<Boolean> notNull(final AtomicReference<?> ref) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        };
    }

    /** Holds once the collector has received that many receipts. */
    public static Callable<Boolean> receipts(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushServers.receipts.size() >= count;
            }
        };
    }

    /** Runs the main looper's work until the condition holds (20 s at most: the resend thread waits 10 s offline). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        CountDownLatch never = new CountDownLatch(1);
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            never.await(5, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
