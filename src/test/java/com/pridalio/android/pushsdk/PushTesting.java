package com.pridalio.android.pushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.standin.StandInServers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/** Test helpers: waiting for work on other threads, and the log collector that audit logs reach. */
public final class PushTesting {
    /** Audit logs that the log collector received. */
    public static final List<JSONObject> auditLogs = Collections.synchronizedList(new ArrayList<JSONObject>());

    private PushTesting() {
    }

    /** Starts the push servers and a log collector that records the audit logs. */
    public static void startServers() throws IOException {
        PushServers.start();
        startAuditSink();
    }

    /** Starts the log collector alone. */
    public static void startAuditSink() throws IOException {
        auditLogs.clear();
        StandInServers.start("https://api-logncrash.cloud.pridalio.com", new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    auditLogs.add(new JSONObject(request.getBody().readUtf8()));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400);
                }
                return new MockResponse().setBody("{\"header\":{\"isSuccessful\":true}}");
            }
        });
    }

    /** Runs the main looper's work until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
