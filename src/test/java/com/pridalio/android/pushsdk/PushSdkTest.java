/*
 * Tests PushSdk registration and query against the push API server. It covers tokens registered
 * through FCM, Tencent and ADM, reading a token back, token refresh, failures reported as audit
 * logs, parameter checks on the map-based register, and the debug switch. setUp starts the push
 * servers. Results arrive on callbacks, which the tests wait for with PushTesting.await, and what
 * the server stored is read from PushServers.tokens, keyed first by app key and then by token.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.iid.InstanceID;
import com.pridalio.android.pushsdk.api.ServerUrls;
import com.pridalio.android.pushsdk.listener.DefaultPushSdkADMHandler;
import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.standin.StandInServers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    private static final String APP_KEY = "pushAppKey";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushTesting.startServers();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
    }

    /**
     * FCM parameters for sender-1 with ad agreement on. Notification agreement is left unset, and
     * the register test expects it stored as false.
     */
    private PushParams gcmParams(String userId) {
        return new PushParams.Builder(app, APP_KEY, userId, PushType.fcm("sender-1")).setAdAgreement(true).build();
    }

    /**
     * Runs PushSdk.query and blocks until the callback hands over a result.
     */
    private PushQueryResult query(PushParams params) throws Exception {
        final AtomicReference<PushQueryResult> result = new AtomicReference<>();
        PushSdk.query(params, new PushQueryCallback() {
            @Override
            public void onQuery(PushQueryResult r) {
                result.set(r);
            }
        });
        PushTesting.await(PushTesting.notNull(result));
        return result.get();
    }

    /**
     * Returns what the server stored for a token under APP_KEY, or null when nothing is stored for
     * the app or for that token.
     */
    private static JSONObject serverToken(String token) {
        Map<String, JSONObject> tokens = PushServers.tokens.get(APP_KEY);
        return tokens == null ? null : tokens.get(token);
    }

    @Test
    public void registerPostsTheProviderTokenAndGivesItBack() throws Exception {
        PushRegisterResult result = PushTesting.register(gcmParams("user-1"));

        // Asks InstanceID again for the sender-1 token, to compare it with what was registered and
        // stored.
        String token = InstanceID.getInstance(app).getToken("sender-1", "GCM");
        assertEquals(0, result.getCode());
        assertEquals(token, result.getToken());
        JSONObject stored = serverToken(token);
        assertEquals("user-1", stored.getString("uid"));
        // The FCM parameters are stored on the server with pushType GCM.
        assertEquals("GCM", stored.getString("pushType"));
        assertTrue(stored.getBoolean("isAdAgreement"));
        assertFalse(stored.getBoolean("isNotificationAgreement"));
    }

    @Test
    public void queryReadsTheRegisteredTokenBackFromTheServer() throws Exception {
        PushTesting.register(gcmParams("user-1"));

        PushQueryResult result = query(gcmParams("user-1"));

        assertEquals(0, result.getCode());
        TokenInfo info = result.getTokenInfo();
        assertEquals(InstanceID.getInstance(app).getToken("sender-1", "GCM"), info.getToken());
        assertTrue(info.isAdAgreement());
        assertEquals("user-1", info.getUid());
    }

    @Test
    public void queryWithNoStoredTokenAsksTheServerForAFreshOneAndReportsItsAbsence() throws Exception {
        // user-2 never registered, so the query fails with ERROR_SERVER_FAIL, returns no token
        // info and sends an audit log of type QUERY.
        PushQueryResult result = query(gcmParams("user-2"));

        assertEquals(PushSdk.ERROR_SERVER_FAIL, result.getCode());
        assertNull(result.getTokenInfo());
        PushTesting.await(auditLogArrived());
        assertEquals("QUERY", PushTesting.auditLogs().get(0).getString("logType"));
    }

    @Test
    public void mapApiRejectsMissingOrMistypedSettingsWithoutCallingBack() {
        Map<String, Object> settings = new HashMap<>();
        // The map has no KEY_SENDER_ID, so the first register call must be rejected.
        settings.put(PushSdk.KEY_ACTIVITY, Robolectric.buildActivity(Activity.class).get());
        settings.put(PushSdk.KEY_PUSH_TYPE, PushSdk.PUSH_TYPE_GCM);
        settings.put(PushSdk.KEY_SERVER_URL, ServerUrls.REAL_API_URL);
        // Fails the test if a rejected call ever reaches the callback.
        PushSdk.OnRegister fail = new PushSdk.OnRegister() {
            @Override
            public void fire(int result) {
                throw new AssertionError("called back");
            }
        };

        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register(APP_KEY, "user", fail, settings));
        settings.put(PushSdk.KEY_SENDER_ID, "sender-1");
        // Now the sender id is present but KEY_AGREE_AD holds a String, so the call is rejected as
        // mistyped. After that, an empty app key is rejected.
        settings.put(PushSdk.KEY_AGREE_AD, "yes");
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register(APP_KEY, "user", fail, settings));
        settings.remove(PushSdk.KEY_AGREE_AD);
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("", "user", fail, settings));
    }

    @Test
    public void tencentTakesTheAccessIdAsTextAndRegistersTheXgToken() throws Exception {
        allowWriteSettings(true);
        Map<String, Object> settings = new HashMap<>();
        settings.put(PushSdk.KEY_ACTIVITY, Robolectric.buildActivity(Activity.class).get());
        settings.put(PushSdk.KEY_PUSH_TYPE, PushSdk.PUSH_TYPE_TENCENT);
        // The access id is given as text; the Tencent preferences must end up holding it as the
        // long 2100012345.
        settings.put(PushSdk.KEY_ACCESS_ID, "2100012345");
        settings.put(PushSdk.KEY_ACCESS_KEY, "XGKEY");
        settings.put(PushSdk.KEY_SERVER_URL, ServerUrls.REAL_API_URL);
        final int[] registered = {-1};
        // A return of 0 means the call was accepted. The registration result arrives later in
        // fire; the slot starts at -1 so the wait can tell when it has been set.
        assertEquals(0, PushSdk.register(APP_KEY, "user-4", new PushSdk.OnRegister() {
            @Override
            public void fire(int result) {
                registered[0] = result;
            }
        }, settings));
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registered[0] != -1;
            }
        });

        assertEquals(0, registered[0]);
        JSONObject stored = PushServers.tokens.get(APP_KEY).values().iterator().next();
        assertEquals("TENCENT", stored.getString("pushType"));
        assertEquals(2100012345L, app.getSharedPreferences("com.tencent.android.tpush", 0).getLong("accessId", 0));
    }

    @Test
    public void tencentWithoutWriteSettingsOpensTheSettingsScreen() {
        // MODE_ERRORED denies the WRITE_SETTINGS app-op.
        allowWriteSettings(false);
        PushParams params = new PushParams.Builder(app, APP_KEY, "user", PushType.tencent(1L, "k")).build();
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();
        PushSdk.register(params, new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        });

        // There is no wait here: the callback must already have run with ERROR_PERMISSION_REQUIRED
        // by the time register returns, and the write-settings screen must have been launched.
        assertEquals(PushSdk.ERROR_PERMISSION_REQUIRED, result.get().getCode());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void admRegistrationIdComesBackThroughTheAdmHandler() throws Exception {
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();
        PushSdk.register(new PushParams.Builder(app, APP_KEY, "user-5", PushType.adm()).build(), new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        });
        // ADM registration starts a service. Feeding that intent to DefaultPushSdkADMHandler
        // delivers the registration id and completes the callback.
        Intent delivered = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DefaultPushSdkADMHandler.class, delivered).create().startCommand(0, 1);
        PushTesting.await(PushTesting.notNull(result));

        // The ADM registration id, which must equal the token returned to the callback and the one
        // stored under pushType ADM.
        String id = new ADM(app).getRegistrationId();
        assertEquals(0, result.get().getCode());
        assertEquals(id, result.get().getToken());
        assertEquals("ADM", serverToken(id).getString("pushType"));
    }

    @Test
    public void aTokenRefreshRegistersTheStoredParamsWithTheNewToken() throws Exception {
        PushTesting.register(gcmParams("user-6"));
        final String old = InstanceID.getInstance(app).getToken("sender-1", "GCM");
        // Deleting the token means the next getToken returns a different one, which the refresh
        // must register.
        InstanceID.getInstance(app).deleteToken("sender-1", "GCM");

        // Starting IdListener with the InstanceID action acts as a token refresh. The parameters
        // saved for user-6 are registered again with the new token, and the old token disappears
        // from the server.
        Robolectric.buildService(PushService.IdListener.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        final String fresh = InstanceID.getInstance(app).getToken("sender-1", "GCM");
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverToken(fresh) != null;
            }
        });

        assertNull(serverToken(old));
        assertEquals("user-6", serverToken(fresh).getString("uid"));
    }

    @Test
    public void aServerFailureReportsTheAuditLog() throws Exception {
        // Restarts the collector normally, but with an API server that answers every request with
        // 500 and a failing header, plus an audit sink to collect logs.
        StandInServers.stopAll();
        PushServers.startCollector();
        StandInServers.start(PushServers.API_URL, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500)
                        .setBody("{\"header\":{\"isSuccessful\":false,\"resultCode\":-500,\"resultMessage\":\"ERROR\"}}");
            }
        });
        PushTesting.startAuditSink();

        PushRegisterResult result = PushTesting.register(gcmParams("user-7"));

        assertEquals(PushSdk.ERROR_SERVER_FAIL, result.getCode());
        assertNull(result.getToken());
        // The audit log must describe the failed REGISTER at ERROR level and carry APP_KEY.
        PushTesting.await(auditLogArrived());
        JSONObject log = PushTesting.auditLogs().get(0);
        assertEquals("REGISTER", log.getString("logType"));
        assertEquals("ERROR", log.getString("logLevel"));
        assertEquals("[Fail] Failed to register with push server", log.getString("body"));
        assertEquals(APP_KEY, log.getString("appKey"));
    }

    @Test
    public void setDebugSwitchesTheDebugLines() throws Exception {
        // With debug on, a query writes at least one DEBUG line under tag PushSdk. After clearing
        // ShadowLog and switching debug off, it writes none.
        PushSdk.setDebug(true);
        query(gcmParams("user-8"));
        assertTrue(hasDebugLine());

        ShadowLog.clear();
        PushSdk.setDebug(false);
        query(gcmParams("user-8"));
        assertFalse(hasDebugLine());
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this uid and package to allowed or errored.
     */
    private void allowWriteSettings(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * True if any captured log under tag PushSdk is at DEBUG level; logs at other levels are
     * ignored.
     */
    private static boolean hasDebugLine() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushSdk")) {
            if (item.type == Log.DEBUG) {
                return true;
            }
        }
        return false;
    }

    /**
     * The condition for PushTesting.await: at least one audit log has been collected.
     */
    private static Callable<Boolean> auditLogArrived() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !PushTesting.auditLogs().isEmpty();
            }
        };
    }
}
