/*
 * Checks that ConsoleSettings loads its values from the settings server, falls back to the values
 * last fetched for the same project key when the server fails, and otherwise keeps its defaults.
 * Each test starts a fresh SettingsServer and stops the servers afterwards through StandInServers.
 * Every fetch goes through update, which runs it on a worker thread and blocks until it finishes.
 */
package com.pridalio.android.logger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;
import com.zenviren.mummy.standin.SettingsServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSettingsTest {
    /**
     * Robolectric's application context, passed to every update call.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew before each test, so answers set in one test never carry over to another.
     */
    private SettingsServer server;

    @Before
    public void startServer() throws Exception {
        server = SettingsServer.start();
    }

    @After
    public void stopServers() throws Exception {
        StandInServers.stopAll();
    }

    /** update must run off the main thread. */
    private ConsoleSettings update(final String projectKey) throws Exception {
        // A new instance on each call, so the returned object shows only what that one update
        // produced.
        final ConsoleSettings settings = new ConsoleSettings();
        // get() blocks the test until the update has finished, and rethrows anything the update
        // threw, wrapped in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                settings.update(app, ApiVersion.V2, ServiceZone.REAL, projectKey);
            }
        }).get();
        return settings;
    }

    @Test
    public void settingsAreFetchedThenTheCachedOnesServeWhenTheServerFails() throws Exception {
        // apiVersion, enabledNormalLog and enabledLogLevelFilter all differ from the defaults
        // checked at the end, so passing shows the values came from this answer.
        server.setSettings("console-key", "{\"apiVersion\":\"2.1.0\",\"enabledNormalLog\":false,"
                + "\"enabledLogLevelFilter\":true,\"filterLogLevel\":\"ERROR\",\"filterLogTypes\":[\"DEBUG_TYPE\"],"
                + "\"duplicateLogExpireTime\":5}");
        ConsoleSettings fetched = update("console-key");
        assertEquals("2.1.0", fetched.getApiVersion());
        assertFalse(fetched.isEnabledNormalLog());
        assertTrue(fetched.isEnabledLogLevelFilter());
        assertEquals(LogLevel.ERROR, fetched.getFilterLogLevel());
        assertEquals(Collections.singletonList("DEBUG_TYPE"), fetched.getFilterLogTypes());
        assertEquals(5L, fetched.getDuplicateLogExpireTime());

        // With the server failing, a second update for the same key must still return the values
        // saved by the first fetch.
        server.setFailing(true);
        ConsoleSettings cached = update("console-key");
        assertEquals("2.1.0", cached.getApiVersion());
        assertEquals(LogLevel.ERROR, cached.getFilterLogLevel());
        assertEquals(5L, cached.getDuplicateLogExpireTime());

        // Nothing was ever fetched for this key, so a failing server leaves the defaults: version
        // "0.0.0", normal log on, level filter off.
        ConsoleSettings defaults = update("never-fetched-key");
        assertEquals("0.0.0", defaults.getApiVersion());
        assertTrue(defaults.isEnabledNormalLog());
        assertFalse(defaults.isEnabledLogLevelFilter());
    }

    @Test
    public void anAnswerWithoutAKeyIsNotTaken() throws Exception {
        // The answer has no apiVersion and holds a string in enabledCrashLog, so update must
        // refuse it and leave the default version.
        server.setSettings("broken-key", "{\"enabledCrashLog\":\"sometimes\"}");
        assertEquals("0.0.0", update("broken-key").getApiVersion());
    }
}
