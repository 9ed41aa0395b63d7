package com.pridalio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.Unity;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.UserSettings;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Outcomes outcomes = new Outcomes();
    private LogCollector collector;

    @Before
    public void initialize() throws Exception {
        Unity.initializeLogger();
        collector = LogCollector.start();
        collector.clear();
        // Every log's outcome is reported to outcomes, which next() reads one at a time.
        ToastLogger.setLoggerListener(outcomes);
    }

    @After
    public void stopServers() throws Exception {
        StandInServers.stopAll();
    }

    @Test
    public void aLogGoesOutWithTheCommonAndUserFields() throws Exception {
        // nanoTime makes the user id differ on every run.
        ToastSdk.setUserId("hero-" + System.nanoTime());
        // Idles the main looper so whatever setUserId posted there runs before the log is made.
        shadowOf(Looper.getMainLooper()).idle();
        ToastLogger.setUserField("stage", "3");
        // The message is a format string: "level %d cleared" with 3 becomes "level 3 cleared".
        ToastLogger.info("level %d cleared", 3);

        assertEquals("success", outcomes.next());
        JSONObject entry = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 1).get(0);
        assertEquals("NORMAL", entry.getString("logType"));
        assertEquals("INFO", entry.getString("logLevel"));
        assertEquals("level 3 cleared", entry.getString("body"));
        assertEquals("3", entry.getString("stage"));
        assertEquals(ToastSdk.getUserId(), entry.getString("userID"));
        assertTrue(entry.has("deviceID"));
    }

    @Test
    public void aTypeTheSettingsFilterIsNotSent() throws Exception {
        // The settings' LogTypeFilter denies the FILTERED type, so the listener gets onFilter and
        // nothing is sent.
        ToastLogger.log(LogEntry.newBuilder().setLogType("FILTERED").setLogMessage("hidden").build());
        assertEquals("filter LogTypeFilter", outcomes.next());
        ToastLogger.warn("shown");
        assertEquals("success", outcomes.next());
        // Only the warning reached the collector.
        assertEquals(1, collector.entries(Unity.LOGGER_KEY).size());
    }

    @Test
    public void aHandledExceptionIsReportedWithItsDump() throws Exception {
        // A report is sent as HANDLED at FATAL, with the exception's dump in base64 and the extra
        // fields merged in.
        ToastLogger.report("while loading", new IllegalStateException("no save"),
                Collections.<String, Object>singletonMap("slot", "2"));
        assertEquals("success", outcomes.next());
        JSONObject entry = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 1).get(0);
        assertEquals("HANDLED", entry.getString("logType"));
        assertEquals("FATAL", entry.getString("logLevel"));
        assertEquals("android-java", entry.getString("CrashStyle"));
        // Flag 0 is Base64.DEFAULT; the decoded dump contains the exception message.
        assertTrue(new String(android.util.Base64.decode(entry.getString("dmpData"), 0)).contains("no save"));
        assertEquals("2", entry.getString("slot"));
    }

    @Test
    public void anUncaughtExceptionIsSentAsACrash() throws Exception {
        ToastLogger.setCrashDataAdapter(new CrashDataAdapter() {
            @Override
            public Map<String, Object> getUserFields() {
                return Collections.<String, Object>singletonMap("scene", "tomb");
            }
        });
        // The logger has installed a default handler; calling it directly acts like an uncaught
        // exception on this thread.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertNotNull(handler);
        handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("mummy woke up"));

        JSONObject entry = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 1).get(0);
        assertTrue(entry.getString("logType").startsWith("CRASH"));
        assertEquals("java.lang.IllegalArgumentException: mummy woke up", entry.getString("body"));
        assertEquals("tomb", entry.getString("scene"));
        // The crash entry carries the adapter's user field and a SessionID.
        assertTrue(entry.has("SessionID"));
    }

    @Test
    public void aLogThatCannotReachTheCollectorIsSavedAndSentLater() throws Exception {
        // A failing collector answers with an error, which gives onError; once servers are
        // stopped, the connection fails and the log is saved instead.
        collector.setFailing(true);
        ToastLogger.error("offline");
        assertEquals("error", outcomes.next());
        StandInServers.stopAll();
        ToastLogger.error("no network");
        assertEquals("save", outcomes.next());
        collector = LogCollector.start();
        ToastLogger.error("back online");
        assertEquals("success", outcomes.next());
        // Two successes follow the restart: the saved log resent and the new one; the collector
        // receives the saved one first.
        assertEquals("success", outcomes.next());
        List<JSONObject> entries = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 2);
        assertEquals("no network", entries.get(0).getString("body"));
        assertEquals("back online", entries.get(1).getString("body"));
    }

    @Test
    public void namedLoggersHaveTheirOwnKeyAndSettings() throws Exception {
        // A fresh key on each run, because LoggerManager allows only one logger per key.
        String key = "named-" + System.nanoTime();
        LoggerConfiguration config = new LoggerConfiguration.Builder()
                .setProjectKey(key)
                .setSettings(UserSettings.newBuilder()
                        .setEnabledLogLevelFilter(true).setFilterLogLevel(LogLevel.WARN)
                        .setEnabledDuplicateLogFilter(true).build())
                .build();
        Logger logger = LoggerManager.getInstance().newLogger(app, config);
        assertSame(logger, LoggerManager.getInstance().getLogger(key));
        assertTrue(LoggerManager.getInstance().hasLogger(key));
        try {
            LoggerManager.getInstance().newLogger(app, config);
            fail("a second logger for the key");
        } catch (IllegalStateException expected) {
            // one logger per key
        }
        ((LoggerImpl) logger).setLoggerListener(outcomes);

        logger.log(LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage("below WARN").build());
        assertEquals("filter LogLevelFilter", outcomes.next());
        LogEntry twice = LogEntry.newBuilder().setLogLevel(LogLevel.ERROR).setLogMessage("twice").build();
        logger.log(twice);
        assertEquals("success", outcomes.next());
        // The settings' window is 2 seconds, so a repeat right after is a duplicate.
        logger.log(LogEntry.newBuilder().setLogLevel(LogLevel.ERROR).setLogMessage("twice").build());
        // The duplicate filter denies the identical ERROR log because it comes within the window.
        assertEquals("filter DuplicateLogFilter", outcomes.next());
        // Of the three logs, only the first "twice" was sent under the named key.
        assertEquals(1, collector.entries(key).size());
        assertNull(LoggerManager.getInstance().getLogger("unknown-key"));
    }

    /** The listener's calls, as "success", "filter <name>", "save" or "error". */
    private static final class Outcomes implements ToastLoggerListener {
        private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            // Waits up to 10 seconds; a null means the listener was never called, and the test
            // fails.
            String call = calls.poll(10, TimeUnit.SECONDS);
            assertNotNull("no listener call", call);
            return call;
        }

        @Override
        public void onSuccess(LogEntry log) {
            calls.add("success");
        }

        @Override
        public void onFilter(LogEntry log, LogFilter filter) {
            calls.add("filter " + filter.getName());
        }

        @Override
        public void onSave(LogEntry log) {
            calls.add("save");
        }

        @Override
        public void onError(LogEntry log, Exception e) {
            // Every error reported to the listener must carry a non-empty message.
            assertFalse(e.getMessage().isEmpty());
            calls.add("error");
        }
    }
}
