package com.pridalio.android.iap.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.nhnent.mobill.api.model.Payment;
import com.pridalio.android.iap.InAppPurchases;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.StandInServers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The IAP log pipeline through IapLogger's public calls, against a collector on this machine. */
@RunWith(RobolectricTestRunner.class)
public class IapLoggerTest {
    /**
     * Logs are sent under this project key: the collector groups entries by it and the storage
     * directory is named after it.
     */
    private static final String PROJECT = "YOUR_LOG_PROJECT_KEY";

    private Application app;
    private File storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The directory where logs that failed to send are written; storedLogFiles lists it.
        storage = new File(app.getFilesDir(), "toast/iap/log/" + PROJECT);
        // Each test starts its own pipeline on this test's application.
        Field logger = IapLogger.class.getDeclaredField("sLogger");
        logger.setAccessible(true);
        // sLogger is static, so the instance argument is null, and setting it to null makes the
        // next initialize start afresh.
        logger.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
        // Debug mode is static state and would otherwise carry over into the next test.
        IapLogger.setDebugMode(false);
    }

    @Test
    public void logsArePostedInBatchesOfAtMostSixteenWithTheDeviceFields() throws Exception {
        final LogCollector collector = LogCollector.start();
        collector.clear();
        IapLogger.initialize(app);
        Map<String, Object> fields = new HashMap<>();
        fields.put("appSeq", "1000");
        // 48 INFO logs plus the ERROR log below make 49 entries, enough to fill several batches of
        // 16.
        for (int i = 0; i < 48; i++) {
            IapLogger.i("IAP", "PurchaseFlow", "message " + i, fields);
        }
        IapLogger.e("ONESTORE", "PurchaseFlow", "failed", null);

        List<JSONObject> logs = waitFor(() -> collector.entries(PROJECT).size() == 49 ? collector.entries(PROJECT) : null);
        int largest = 0;
        for (int i = 0; i < logs.size(); i++) {
            JSONObject log = logs.get(i);
            // lncBulkIndex is an entry's position within its post, so any index above 0 must
            // follow the entry just before it with index one lower and the same sendTime; this
            // relies on the collector keeping entries in arrival order.
            int index = log.getInt("lncBulkIndex");
            if (index > 0) {
                JSONObject previous = logs.get(i - 1);
                assertEquals(index - 1, previous.getInt("lncBulkIndex"));
                assertEquals(previous.getLong("sendTime"), log.getLong("sendTime"));
            }
            // index + 1 is the size a batch has reached at that entry, so the maximum is the
            // largest batch; requiring exactly 16 means at least one batch filled up and none went
            // past 16.
            largest = Math.max(largest, index + 1);
        }
        assertEquals(16, largest);

        JSONObject first = logs.get(0);
        assertEquals("message 0", first.getString("body"));
        assertEquals("INFO", first.getString("logLevel"));
        assertEquals("IAP", first.getString("logType"));
        assertEquals("PurchaseFlow", first.getString("logSource"));
        assertEquals("v2", first.getString("logVersion"));
        assertEquals("1000", first.getString("appSeq"));
        assertEquals("1.5.2", first.getString("projectVersion"));
        assertEquals("ANDROID", first.getString("os"));
        assertEquals(app.getPackageName(), first.getString("appId"));
        // Each log gets its own transactionID, even when the logs are sent in one batch.
        assertFalse(first.getString("transactionID").equals(logs.get(1).getString("transactionID")));
        JSONObject last = logs.get(48);
        assertEquals("ERROR", last.getString("logLevel"));
        assertEquals("ONESTORE", last.getString("logType"));
    }

    @Test
    public void theServiceLoggerSendsTheStoreAndPaymentOfAGooglePurchase() throws Exception {
        final LogCollector collector = LogCollector.start();
        collector.clear();
        // The service logger takes the app id, market and user from these registrations; market
        // "gg" comes out as "GG" in the store field.
        InAppPurchases.InAppPurchase.registerAppId(1000);
        InAppPurchases.InAppPurchase.registerMarketId("gg");
        InAppPurchases.InAppPurchase.registerUserId("player-1");
        IapServiceLogger.initialize(app);
        // The Payment arguments come back as itemSeq, productId, price and paymentSeq, as the
        // assertions below check.
        IapServiceLogger.logInfo(new Payment("1000001", "gem_100", 2.5f, "payment-1"), "purchased");

        JSONObject log = waitFor(() -> collector.entries(PROJECT).size() == 1 ? collector.entries(PROJECT).get(0) : null);
        assertEquals("purchased", log.getString("body"));
        assertEquals("GG", log.getString("store"));
        assertEquals("player-1", log.getString("userId"));
        assertEquals("gem_100", log.getString("productId"));
        assertEquals("1000001", log.getString("itemSeq"));
        assertEquals("payment-1", log.getString("paymentSeq"));
        // 2.5f is exact in binary, so a delta of 0 is enough.
        assertEquals(2.5, log.getDouble("price"), 0);
    }

    @Test
    public void aBatchTheCollectorRefusesIsDroppedNotStored() throws Exception {
        // The collector answers every post with HTTP 500, a refusal and not a connection failure.
        MockWebServer collector = StandInServers.start(LogCollector.URL, answer(500));
        IapLogger.initialize(app);
        IapLogger.i("IAP", "tag", "refused", null);
        // Waits up to 10 seconds for the first batch to be posted.
        assertNotNull(collector.takeRequest(10, TimeUnit.SECONDS));
        IapLogger.i("IAP", "tag", "refused too", null);
        // The transfer thread handles batches in order: once the second is posted, the first is done.
        assertNotNull(collector.takeRequest(10, TimeUnit.SECONDS));

        // Neither refused batch was written to storage.
        assertEquals(0, storedLogFiles().size());
        connectivityChanged();
        // With nothing stored, the connectivity broadcast sends nothing, so no request arrives
        // within 500 ms.
        assertNull(collector.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void logsThatCannotReachTheCollectorAreStoredAndResentWhenTheNetworkReturns() throws Exception {
        // The collector's address drops every connection, so each post fails with an IOException.
        StandInServers.start(LogCollector.URL, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The server reads the request and then closes the connection without answering.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        IapLogger.initialize(app);
        IapLogger.i("IAP", "tag", "first", null);
        IapLogger.d("IAP", "tag", "second", null);
        // Both logs go to one file, the second appended after the first.
        File file = waitFor(() -> storedLogFiles().size() == 1 && storedLogs() == 2 ? storedLogFiles().get(0) : null);

        // Stops the server that drops connections, so a collector that accepts posts can be
        // started at the same address.
        StandInServers.stopAll();
        final LogCollector collector = LogCollector.start();
        collector.clear();
        // The broadcast makes the logger resend what it stored.
        connectivityChanged();
        List<JSONObject> logs = waitFor(() -> collector.entries(PROJECT).size() == 2 ? collector.entries(PROJECT) : null);
        List<String> bodies = new ArrayList<>();
        for (JSONObject log : logs) {
            bodies.add(log.getString("body"));
        }
        // Sorted because only the set of resent bodies is checked, not their order.
        Collections.sort(bodies);
        assertEquals("[first, second]", bodies.toString());
        // Waits until the resent file is deleted; the condition is inverted because waitFor stops
        // on a non-null value.
        waitFor(() -> file.exists() ? null : Boolean.TRUE);
    }

    @Test
    public void debugModeTurnsOnTheLoggersOwnOutput() {
        IapLogger.initialize(app);
        // With debug mode off, a repeated initialize writes nothing to the Android log.
        IapLogger.initialize(app);
        assertEquals(0, ShadowLog.getLogsForTag("IapLogger").size());

        IapLogger.setDebugMode(true);
        // With debug mode on, the third initialize writes exactly one DEBUG line saying the logger
        // is already initialized.
        IapLogger.initialize(app);
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("IapLogger");
        assertEquals(1, lines.size());
        assertEquals(Log.DEBUG, lines.get(0).type);
        assertEquals("It has already been initialized.", lines.get(0).msg);
    }

    /** Answers every post with the given status. */
    private static Dispatcher answer(final int status) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(status);
            }
        };
    }

    private void connectivityChanged() {
        // The receivers for the broadcast run on the main looper, so idling it delivers the
        // broadcast before this returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<File> storedLogFiles() {
        List<File> files = new ArrayList<>();
        // listFiles returns null while the directory does not exist yet, which gives an empty
        // list.
        File[] listed = storage.listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.getName().endsWith(".log")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** Counts the objects in the stored files by reading them as a fresh process would. */
    private int storedLogs() {
        int count = 0;
        for (File file : storedLogFiles()) {
            // Stored files hold Java-serialized objects, so they are read with readObject until
            // EOFException. Any other failure, such as a file still being written, returns -1;
            // that keeps the ==2 check in the caller false, so polling goes on.
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(file))) {
                while (true) {
                    in.readObject();
                    count++;
                }
            } catch (java.io.EOFException end) {
                // all read
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }

    private interface Check<T> {
        T get() throws Exception;
    }

    /** Waits for the logger's worker threads, which run outside the main looper. */
    private static <T> T waitFor(Check<T> check) throws Exception {
        // Polls every 20 ms for up to 10 seconds; a null from the check means not ready yet.
        long deadline = System.currentTimeMillis() + 10000;
        T value;
        while ((value = check.get()) == null) {
            // Once the deadline has passed, this assertion fails the test.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        return value;
    }
}
