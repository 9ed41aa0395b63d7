package com.pridalio.android.unity.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.Unity;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.unity3d.player.UnityPlayer;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.StandInServers;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastUnityLoggerTest {
    private LogCollector collector;

    @Before
    public void initialize() throws Exception {
        Unity.initializeLogger();
        // Clearing the collector here means awaitLogs counts only the entries sent by the current
        // test.
        collector = LogCollector.start();
        collector.clear();
    }

    @After
    public void stopServers() throws Exception {
        StandInServers.stopAll();
    }

    /**
     * The four method names are those the listener sends back to Unity: the tests expect OnSuccess
     * for a sent log and OnFilter for a filtered one.
     */
    private static JSONObject listener() throws Exception {
        return new JSONObject().put("success", "OnSuccess").put("filter", "OnFilter").put("save", "OnSave").put("error", "OnError");
    }

    /** Waits for the next message sent to Unity after the given count. */
    private static String[] awaitMessage(int index) throws InterruptedException {
        // This polls every 100 ms, up to 100 times (about 10 s). For example, with index 5 it
        // waits until the list holds at least 6 messages, then returns the one at position 5. If
        // none arrives in time, get throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && UnityPlayer.messages.size() <= index; i++) {
            Thread.sleep(100);
        }
        return UnityPlayer.messages.get(index);
    }

    @Test
    public void theGlobalLoggerActionsSendAndTellUnity() throws Exception {
        assertTrue(Unity.body("toast://logger/setLoggerListener", listener()).getBoolean("isSuccessful"));
        assertTrue(Unity.body("toast://logger/setUserField", new JSONObject().put("key", "hp").put("value", "7")).getBoolean("isSuccessful"));
        // The size is taken after the listener and user-field calls, so a message from either call
        // is not mistaken for the log's.
        int before = UnityPlayer.messages.size();
        assertTrue(Unity.body("toast://logger/log", new JSONObject().put("level", "warn").put("message", "low hp")
                .put("userFields", new JSONObject().put("room", 4))).getBoolean("isSuccessful"));

        String[] message = awaitMessage(before);
        assertEquals("OnSuccess", message[1]);
        // The third element is the message's JSON text. Its body.log holds the sent log with the
        // level in capitals: "warn" goes in and "WARN" comes out.
        JSONObject log = new JSONObject(message[2]).getJSONObject("body").getJSONObject("log");
        assertEquals("low hp", log.getString("body"));
        assertEquals("WARN", log.getString("logLevel"));
        // The entry carries both the user field set earlier (hp = "7") and this call's userFields
        // (room = 4) as top-level fields.
        JSONObject entry = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 1).get(0);
        assertEquals("7", entry.getString("hp"));
        assertEquals(4, entry.getInt("room"));

        assertTrue(Unity.body("toast://logger/exception", new JSONObject().put("logType", "CRASH").put("logLevel", "FATAL")
                .put("message", "NullReferenceException").put("dmpData", "at Mummy.Walk ()")).getBoolean("isSuccessful"));
        // The crash is the second entry under the key, after the warn log. It is tagged CrashStyle
        // "unity-cs" and keeps dmpData unchanged.
        JSONObject crash = Unity.awaitLogs(collector, Unity.LOGGER_KEY, 2).get(1);
        assertEquals("unity-cs", crash.getString("CrashStyle"));
        assertEquals("at Mummy.Walk ()", crash.getString("dmpData"));
    }

    @Test
    public void aLevelNameIsFoundOnATurkishDeviceAndAnUnknownOneIsRefused() throws Exception {
        Unity.body("toast://logger/setLoggerListener", listener());
        int before = UnityPlayer.messages.size();
        Locale locale = Locale.getDefault();
        // In the Turkish locale, upper-casing "info" gives a dotted capital I, so a level lookup
        // that depends on the locale would not match INFO. The default locale is restored in the
        // finally block.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(Unity.body("toast://logger/log", new JSONObject().put("level", "info").put("message", "tomb"))
                    .getBoolean("isSuccessful"));
        } finally {
            Locale.setDefault(locale);
        }
        JSONObject log = new JSONObject(awaitMessage(before)[2]).getJSONObject("body").getJSONObject("log");
        assertEquals("INFO", log.getString("logLevel"));
        // An unknown level name is refused at once with INVALID_PARAMETER.
        JSONObject unknown = Unity.body("toast://logger/log", new JSONObject().put("level", "loud").put("message", "x"));
        assertFalse(unknown.getBoolean("isSuccessful"));
        assertEquals(CommonPluginResultCode.INVALID_PARAMETER.getCode(), unknown.getInt("resultCode"));
    }

    @Test
    public void aFilteredLogReachesUnityWithItsFilter() throws Exception {
        Unity.body("toast://logger/setLoggerListener", listener());
        int before = UnityPlayer.messages.size();
        // This logs directly through the SDK logger, not through the bridge, with type FILTERED.
        // The listener's filter callback then reports the filter's name under the filter listener
        // URI.
        com.pridalio.android.logger.ToastLogger.log(com.pridalio.android.logger.LogEntry.newBuilder()
                .setLogType("FILTERED").setLogMessage("secret").build());
        String[] message = awaitMessage(before);
        assertEquals("OnFilter", message[1]);
        JSONObject body = new JSONObject(message[2]).getJSONObject("body");
        assertEquals("LogTypeFilter", body.getJSONObject("filter").getString("name"));
        assertEquals("toast://logger/listener/filter", new JSONObject(message[2]).getString("uri"));
    }

    @Test
    public void instanceLoggersAreFoundByTheProjectKeyInTheUri() throws Exception {
        // The nanoTime suffix makes the project key differ from any key used earlier in the same
        // JVM.
        String key = "instance-" + System.nanoTime();
        // The key is both a segment of the URI and the payload's projectKey. Later calls reach
        // this instance through the URI segment alone.
        assertTrue(Unity.body("toast://logger/" + key + "/initialize", new JSONObject().put("projectKey", key)
                .put("setting", "Default").put("serviceZone", "REAL")).getBoolean("isSuccessful"));
        assertTrue(Unity.body("toast://logger/" + key + "/setUserField", new JSONObject().put("key", "boss").put("value", "sphinx"))
                .getBoolean("isSuccessful"));
        assertTrue(Unity.body("toast://logger/" + key + "/log", new JSONObject().put("level", "ERROR").put("message", "lost"))
                .getBoolean("isSuccessful"));

        // Entries are awaited under the instance's own key rather than LOGGER_KEY.
        List<JSONObject> entries = Unity.awaitLogs(collector, key, 1);
        assertEquals("lost", entries.get(0).getString("body"));
        assertEquals("sphinx", entries.get(0).getString("boss"));

        // The key "nobody" was never initialized, so the call fails with the logger's
        // NOT_INITIALIZE code. A known instance called without a message gets INVALID_PARAMETER
        // instead.
        JSONObject unknown = Unity.body("toast://logger/nobody/log", new JSONObject().put("level", "ERROR").put("message", "x"));
        assertFalse(unknown.getBoolean("isSuccessful"));
        assertEquals(LoggerPluginResultCode.NOT_INITIALIZE.getCode(), unknown.getInt("resultCode"));
        JSONObject missing = Unity.body("toast://logger/" + key + "/log", new JSONObject().put("level", "ERROR"));
        assertEquals(CommonPluginResultCode.INVALID_PARAMETER.getCode(), missing.getInt("resultCode"));
    }
}
