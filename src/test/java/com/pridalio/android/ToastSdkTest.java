/*
 * End-to-end Robolectric tests of the SDK core against local launching and log-collector servers.
 * Before each test, the core is initialized through the Unity bridge, the collector is emptied,
 * and the launching settings enable the feature and app-detail logs while naming "ip" and "DI" to
 * drop. After each test, all servers stop. The tests cover the user-id broadcast, the stability of
 * generated ids, which indicators reach the collector under optional policies, and the audit log's
 * fields.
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

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;
import com.zenviren.mummy.standin.LaunchingServer;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.StandInServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LogCollector collector;
    private LaunchingServer launching;

    @Before
    public void initialize() throws Exception {
        Unity.initializeCore();
        collector = LogCollector.start();
        // Cleared after start so that entries counted later come only from this test.
        collector.clear();
        launching = LaunchingServer.start();
        // Overrides the settings that initializeCore set, turning on both indicator logs and
        // naming the keys each one drops.
        launching.setSettings("zenviren-mummy", "{\"ready\":true,\"featureLogEnabled\":true,"
                + "\"appDetailLogEnabled\":true,\"featureNames\":[\"ip\"],\"appDetailNames\":[\"DI\"]}");
    }

    @After
    public void stopServers() throws Exception {
        StandInServers.stopAll();
    }

    @Test
    public void setUserIdBroadcastsTheChangeOnTheMainLooper() {
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(ToastSdk.getUserId());
            }
        }, new IntentFilter(ToastCore.ACTION_USER_ID_CHANGED));
        ToastSdk.setUserId("user-" + System.nanoTime());
        // The change is broadcast through the main looper, so nothing has arrived before it idles.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver reads the id when it runs, and exactly one broadcast arrives carrying the
        // new value.
        assertEquals(Collections.singletonList(ToastSdk.getUserId()), received);
    }

    @Test
    public void idsStayTheSameAndTheUnityLaunchIsCounted() {
        ToastCore core = ToastCore.getInstance();
        String installationId = core.getInstallationId(app);
        // Round-tripping through UUID.fromString checks that the installation id is a canonical
        // UUID string.
        assertEquals(installationId, UUID.fromString(installationId).toString());
        assertEquals(installationId, core.getInstallationId(app));
        assertEquals(core.getDeviceId(app), core.getDeviceId(app));
        // The device id is a value separate from the installation id.
        assertFalse(installationId.equals(core.getDeviceId(app)));
        assertNotNull(core.getAppLaunchId());
        assertEquals("zenviren-mummy", core.getProjectId());
    }

    @Test
    public void optionalPoliciesSendTheIndicatorsTheyAllow() throws Exception {
        // Allows only "macAddr" and "appDetail" among the optional indicators; the indicator logs
        // the test then waits for are expected to follow this call.
        ToastSdk.setOptionalPolicies(Arrays.asList("macAddr", "appDetail"));

        JSONObject feature = Unity.awaitLogs(collector, "YOUR_FEATURE_KEY", 1).get(0);
        assertEquals("FEATURE", feature.getString("logType"));
        assertEquals("zenviren-mummy", feature.getString("tcProjectID"));
        assertEquals(ToastSdk.getSdkVersion(), feature.getString("toastSDKVersion"));
        assertTrue(feature.has("macAddr"));
        // The process list must arrive as a JSON object with an array inside, not as Java's
        // toString text.
        assertTrue("nested, not Java text", feature.getJSONObject("appDetail").getJSONArray("processes").length() > 0);
        // Not allowed by the policies, or left out by the launching settings:
        assertFalse(feature.has("bthList"));
        assertFalse(feature.has("ip"));

        // The app-detail log carries "Platform" and "D", but "DI" is dropped because the launching
        // settings name it.
        JSONObject detail = Unity.awaitLogs(collector, "YOUR_APP_DETAIL_KEY", 1).get(0);
        assertEquals("APP_DETAIL", detail.getString("logType"));
        assertEquals("Android", detail.getString("Platform"));
        assertTrue(detail.has("D"));
        assertFalse(detail.has("DI"));

        // The launching server must have been asked for this project's settings at the v1 path.
        RecordedRequest request = launching.server().takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/v1/projects/zenviren-mummy/launching", request.getPath());
    }

    @Test
    public void theAuditLogReachesTheCollector() throws Exception {
        AuditLogger.getInstance(app).log("AUDIT", LogLevel.WARN, "audited", Collections.<String, Object>singletonMap("step", "one"));

        JSONObject entry = Unity.awaitLogs(collector, "YOUR_APP_KEY", 1).get(0);
        assertEquals("AUDIT", entry.getString("logType"));
        assertEquals("WARN", entry.getString("logLevel"));
        assertEquals("audited", entry.getString("body"));
        // The user field comes back flat as a top-level key, "step":"one", next to the app id and
        // the core's installation and launch ids.
        assertEquals("one", entry.getString("step"));
        assertEquals(app.getPackageName(), entry.getString("appID"));
        assertEquals(ToastCore.getInstance().getInstallationId(app), entry.getString("setupID"));
        assertEquals(ToastCore.getInstance().getAppLaunchId(), entry.getString("launchedID"));
    }
}
