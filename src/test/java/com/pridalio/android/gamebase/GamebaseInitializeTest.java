/*
 * Tests SDK setup: activeApp binding to the application, and initialize fetching launching data
 * from the GatewayServer, including the sandbox, refused-connection and server-error cases and the
 * periodic status check. The static initialize helper is shared with the other test classes, which
 * call it after activeApp to reach an initialized SDK. poll reaches through two private fields to
 * run one launching-scheduler tick at once.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    private GatewayServer gateway;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        // Every test here runs activeApp first. Only initializeBeforeActiveAppAnswers32 uses a
        // fresh GamebaseCore to try the reverse order.
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Gamebase.removeAllObserver();
        StandInServers.stopAll();
    }

    /** Initializes with the zone given and waits for the answer: LaunchingInfo or GamebaseException. */
    static Object initialize(Activity activity, String zone) {
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("mummy", "1.0.0")
                .setZoneType(zone).build();
        AtomicReference<Object> result = new AtomicReference<>();
        // Stores whichever of exception and info arrived, so the wait also ends on failure and
        // callers check the type of the result.
        Gamebase.initialize(activity, configuration, (info, exception) -> result.set(exception != null ? exception : info));
        GatewayServer.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void activeAppSetsUpTheSdkForTheApplication() {
        Application application = RuntimeEnvironment.getApplication();
        assertSame(application, GamebaseSystemInfo.getInstance().getApplicationContext());
        String guest = GamebaseSystemInfo.getInstance().getGuestUUID();
        // activeApp stores the guest UUID in preferences under gamebase_guest_uuid.
        assertEquals(guest, com.pridalio.android.gamebase.base.PreferencesUtil.getString("gamebase_guest_uuid", null));
        assertNotNull(Gamebase.Network.getTypeName());
        try {
            // Passing an Activity rather than the Application throws IllegalStateException.
            Gamebase.activeApp(activity);
            fail("an activity is not the application");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void initializeFetchesLaunchingFromTheGateway() throws Exception {
        Object result = initialize(activity, "real");

        assertTrue(String.valueOf(result), result instanceof LaunchingInfo);
        assertEquals(200, ((LaunchingInfo) result).getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals("stand-in-push-appkey", Gamebase.Launching.getLaunchingInformations().getAppKey("push"));
        assertFalse(Gamebase.isSandbox());
        // The recorded request carries the app id and client version from the configuration.
        JSONObject request = gateway.lastRequest("launching", "getLaunching");
        assertEquals("mummy", request.getString("appId"));
        assertEquals("1.0.0", request.getJSONObject("payload").getString("clientVersion"));
    }

    @Test
    public void aSandboxAppIsReportedAsSandbox() throws Exception {
        // Setting typeCode SANDBOX on the app in the launching document makes isSandbox answer
        // true.
        gateway.launching().getJSONObject("launching").getJSONObject("app").put("typeCode", "SANDBOX");
        initialize(activity, "real");
        assertTrue(Gamebase.isSandbox());
    }

    @Test
    public void initializeBeforeActiveAppAnswers32() throws Exception {
        // A new GamebaseCore built through its private constructor has not seen setUp's activeApp,
        // so its initialize answers 32.
        Constructor<GamebaseCore> constructor = GamebaseCore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        constructor.newInstance().initialize(activity, new GamebaseConfiguration.Builder("mummy", "1.0.0").build(),
                (info, exception) -> error.set(exception));
        assertEquals(32, error.get().getCode());
    }

    @Test
    public void aRefusedConnectionAnswers110() {
        // The connection for the beta zone is refused, so initialize fails with 110 and the SDK
        // stays uninitialized.
        Object result = initialize(activity, "beta");
        assertTrue(String.valueOf(result), result instanceof GamebaseException);
        assertEquals(110, ((GamebaseException) result).getCode());
        assertFalse(Gamebase.isInitialized());
        AtomicReference<GamebaseException> transfer = new AtomicReference<>();
        // The value is read right after the call with no wait, so the code-1 answer to a call made
        // before initialize must arrive synchronously.
        Gamebase.queryTransferAccount((info, exception) -> transfer.set(exception));
        assertEquals("a call before initialize hears back", 1, transfer.get().getCode());
    }

    @Test
    public void aStatusThatChangesBetweenPollsRefetchesAndTellsTheObservers() throws Exception {
        initialize(activity, "real");
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        Observer observer = messages::add;
        Gamebase.addObserver(observer);
        // getLaunching count before the status change, so that exactly one refetch can be checked.
        int fetches = gateway.count("getLaunching");

        gateway.setLaunchingStatus(303, "INSPECTING_SERVICE");
        poll();
        GatewayServer.await(() -> Gamebase.Launching.getLaunchingStatus() == 303);

        // The changed status brings one launching message with code 303 and one extra
        // getLaunching.
        assertEquals(1, messages.size());
        assertEquals("launching", messages.get(0).type);
        assertEquals(303, messages.get(0).data.get("code"));
        assertEquals(fetches + 1, gateway.count("getLaunching"));

        // The second tick finds the same status. The test waits for at least two
        // getLaunchingStatus calls and then checks that no message was added.
        poll();
        GatewayServer.await(() -> gateway.count("getLaunchingStatus") >= 2);
        assertEquals("an unchanged status tells nobody", 1, messages.size());
    }

    @Test
    public void aFailedGetLaunchingIsMappedFromTheServerCode() throws Exception {
        // A getLaunching that fails with this server code comes back from initialize as 2003.
        gateway.register("launching", "getLaunching", request -> GatewayServer.fail(-4040302, "UNREGISTERED_APP"));
        Object result = initialize(activity, "real");
        assertEquals(2003, ((GamebaseException) result).getCode());
    }

    /** One tick of the launching scheduler (every 120 s in the app). */
    private static void poll() throws Exception {
        // Goes from GamebaseLaunching's mLaunchingManager to its mScheduler and calls the private
        // onScheduled, rather than waiting for the timer.
        Field manager = GamebaseLaunching.class.getDeclaredField("mLaunchingManager");
        manager.setAccessible(true);
        Object launchingManager = manager.get(GamebaseLaunching.getInstance());
        Field scheduler = launchingManager.getClass().getDeclaredField("mScheduler");
        scheduler.setAccessible(true);
        Object launchingScheduler = scheduler.get(launchingManager);
        Method onScheduled = launchingScheduler.getClass().getDeclaredMethod("onScheduled");
        onScheduled.setAccessible(true);
        onScheduled.invoke(launchingScheduler);
    }
}
