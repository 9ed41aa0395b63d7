package com.pridalio.android;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.pridalio.android.unity.core.ToastUnity;
import com.unity3d.player.UnityPlayer;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.LaunchingServer;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.SettingsServer;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test helper: plays the Unity game's part (its activity and its requests), and waits for logs. */
public final class Unity {
    private Unity() {
    }

    /** Creates the manifest's launcher, the game's activity, as the program does at launch. */
    public static Activity launch() {
        return Robolectric.buildActivity(MummyActivity.class).setup().get();
    }

    /** Sends {"uri","header":{"transactionId"},"payload"} (payload may be null) and parses the reply. */
    public static JSONObject request(String uri, String transactionId, JSONObject payload) throws JSONException {
        JSONObject message = new JSONObject()
                .put("uri", uri)
                .put("header", new JSONObject().put("transactionId", transactionId))
                .putOpt("payload", payload);
        return new JSONObject(ToastUnity.unityMessage(message.toString()));
    }

    /** The reply body of a request. */
    public static JSONObject body(String uri, JSONObject payload) throws JSONException {
        return request(uri, "tx", payload).getJSONObject("body");
    }

    /**
     * Launches the game and initializes the SDK core through the bridge. The stand-ins start
     * first: the JVM trusts their certificate only if that precedes its first TLS connection.
     */
    public static void initializeCore() throws JSONException, IOException {
        LogCollector.start();
        SettingsServer.start();
        // Ready for optional policies, so that no indicator goes out before a test asks.
        LaunchingServer.start().setSettings("zenviren-mummy", "{\"ready\":true}");
        if (UnityPlayer.currentActivity == null || UnityPlayer.currentActivity.isDestroyed()) {
            launch();
        }
        body("toast://core/initialize", null);
    }

    /** The global logger's project key in the tests. */
    public static final String LOGGER_KEY = "logger-key";

    /**
     * Initializes the core, then the global logger (once per test run: ToastLogger keeps its
     * first configuration) with the crash reporter on; its settings turn the type filter on for
     * the type FILTERED.
     */
    public static void initializeLogger() throws JSONException, IOException {
        initializeCore();
        SettingsServer.start().setSettings(LOGGER_KEY, "{\"enabledLogTypeFilter\":true,\"filterLogTypes\":[\"FILTERED\"]}");
        body("toast://logger/initialize", new JSONObject().put("projectKey", LOGGER_KEY)
                .put("serviceZone", "REAL").put("enableCrashReporter", true));
    }

    /** Waits up to 10 s until the collector holds at least count entries of the project. */
    public static List<JSONObject> awaitLogs(LogCollector collector, String projectName, int count)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<JSONObject> entries = collector.entries(projectName);
            if (entries.size() >= count) {
                return entries;
            }
            Thread.sleep(100);
        }
        fail("The collector received no " + projectName + " log");
        return null;
    }
}
