/*
 * Checks the work the SDK does after login without being called directly: the heartbeat, kickout
 * pushes, observer messages and analytics requests. setUp initializes with popups on except the
 * launching status popup, logs in as guest, and registers an observer and a server-push listener
 * that collect into thread-safe lists. Reflection reads whether a heartbeat is scheduled and runs
 * a heartbeat tick or a purchase completion at once, rather than waiting for timers. Alerts the
 * SDK starts as activities are taken from the application's started-activity queue, built with
 * Robolectric and closed with their positive button.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.launching.LaunchingClient;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamebaseBackgroundJobsTest {
    /**
     * Filled from SDK threads and read by the test, hence CopyOnWriteArrayList.
     */
    private final List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
    private final List<ServerPushMessage> pushed = new CopyOnWriteArrayList<>();
    private GatewayServer gateway;
    /**
     * Kept so that tests can send the activity to the background and bring it back.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private String userId;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The ban popup is on, so a ban opens HeartbeatAlertActivity. The launching status popup
        // is off.
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("mummy", "1.0.0")
                .enablePopup(true).enableLaunchingStatusPopup(false).enableBanPopup(true).build();
        AtomicReference<Object> initialized = new AtomicReference<>();
        // The holder stores the exception or the info, so any non-null value means the callback
        // ran.
        Gamebase.initialize(activity, configuration, (info, e) -> initialized.set(e != null ? e : info));
        GatewayServer.await(() -> initialized.get() != null);
        AtomicReference<Object> login = new AtomicReference<>();
        Gamebase.login(activity, "guest", (token, e) -> login.set(e != null ? e : token));
        GatewayServer.await(() -> login.get() != null);
        userId = Gamebase.getUserID();
        // If the login fails, the assertion message is the exception, which makes setUp failures
        // readable.
        assertNotNull(String.valueOf(login.get()), userId);
        // Listeners are added only after login, so the login itself leaves nothing in observed or
        // pushed.
        Gamebase.addObserver((Observer) observed::add);
        Gamebase.addServerPushEvent((ServerPushEvent) pushed::add);
    }

    @After
    public void tearDown() throws Exception {
        Gamebase.removeAllObserver();
        Gamebase.removeAllServerPushEvent();
        // Logs out only while a session remains, since some tests already end logged out through a
        // kickout or their own logout.
        if (Gamebase.getUserID() != null) {
            logout();
        }
        StandInServers.stopAll();
    }

    private void logout() {
        AtomicReference<Object> done = new AtomicReference<>();
        // Only signals that the callback ran; any logout error is ignored.
        Gamebase.logout(activity, e -> done.set("done"));
        GatewayServer.await(() -> done.get() != null);
    }

    @Test
    public void loginStartsTheHeartbeatAndLogoutStopsIt() throws Exception {
        assertNotNull(scheduled());
        beat();
        // beat sends the heartbeat asynchronously, so the test waits until the gateway has
        // recorded it.
        GatewayServer.await(() -> gateway.lastRequest("presence", "heartbeat") != null);
        JSONObject heartbeat = gateway.lastRequest("presence", "heartbeat");
        assertEquals(userId, heartbeat.getJSONObject("payload").getString("userId"));
        assertEquals("guest", heartbeat.getJSONObject("payload").getString("idPCode"));

        logout();
        assertNull(scheduled());
    }

    @Test
    public void anInvalidMemberTellsTheObserversCode6() throws Exception {
        // The gateway answers the next heartbeat for this user with the given server code, and the
        // observers hear code 6.
        gateway.setMemberState(userId, -4010204);
        beat();
        GatewayServer.await(() -> !observed.isEmpty());
        assertEquals("heartbeat", observed.get(0).type);
        assertEquals(6, observed.get(0).data.get("code"));
    }

    @Test
    public void aBannedMemberSeesTheBanPopupThenTheObserversHearCode7() throws Exception {
        gateway.setMemberState(userId, -4010205);
        beat();
        Intent started = awaitStarted(HeartbeatAlertActivity.class);
        // While the ban popup is open the observers hear nothing; the message only follows the
        // close.
        assertTrue("told after the popup closes", observed.isEmpty());

        closeAlert(Robolectric.buildActivity(HeartbeatAlertActivity.class, started).setup());
        assertEquals(7, observed.get(0).data.get("code"));
    }

    @Test
    public void aKickoutThatDisconnectsLogsOutAndTellsTheListeners() throws Exception {
        // With this set of kickout options the SDK logs out, stops the heartbeat and sends logout
        // to the gateway, besides telling the push listeners.
        gateway.kickout("appKickout", true, true, false, true, "Logged in elsewhere");
        GatewayServer.await(() -> !pushed.isEmpty() && Gamebase.getUserID() == null);
        assertEquals("appKickout", pushed.get(0).type);
        assertNull(scheduled());
        assertNotNull(gateway.lastRequest("gateway", "logout"));
    }

    @Test
    public void aKickoutWithAPopupKeepsTheConnectionAndWaitsForThePopup() throws Exception {
        // With these options the SDK shows KickoutAlertActivity with the message, keeps its one
        // connection, the session and the heartbeat, and holds the push until the popup closes.
        gateway.kickout("transferKickout", false, false, true, false, "Moved to another device");
        Intent started = awaitStarted(KickoutAlertActivity.class);
        assertEquals("Moved to another device", started.getStringExtra("alertMessage"));
        assertTrue(pushed.isEmpty());
        assertEquals(1, gateway.openConnections());
        assertEquals(userId, Gamebase.getUserID());
        assertNotNull(scheduled());

        closeAlert(Robolectric.buildActivity(KickoutAlertActivity.class, started).setup());
        assertEquals("transferKickout", pushed.get(0).type);
    }

    @Test
    public void aKickoutWithNoUserLoggedInStillTellsTheListeners() throws Exception {
        // The listeners hear a kickout even when no user is logged in.
        logout();
        gateway.kickout("appKickout", false, false, true, false, "Logged in elsewhere");
        GatewayServer.await(() -> !pushed.isEmpty());
        assertEquals("appKickout", pushed.get(0).type);
    }

    @Test
    public void inTheBackgroundTheHeartbeatStopsAndPushesWaitForTheForeground() throws Exception {
        // Pausing and stopping the activity cancels the scheduled heartbeat.
        controller.pause().stop();
        assertNull(scheduled());
        gateway.kickout("appKickout", false, false, false, false, "Logged in elsewhere");
        AtomicReference<Object> after = new AtomicReference<>();
        // A launching request sent after the kickout serves as a marker: once its reply has
        // arrived and pushed is still empty, the push is being held in the background.
        new LaunchingClient().requestGetLaunchingStatus((status, e) -> after.set("the reply after the push"));
        GatewayServer.await(() -> after.get() != null);
        assertTrue(pushed.isEmpty());

        // Back in the foreground, the held push is delivered and the heartbeat is scheduled again.
        controller.start().resume();
        GatewayServer.await(() -> !pushed.isEmpty());
        assertNotNull(scheduled());
    }

    @Test
    public void analyticsSendsUserDataLevelUpAndCompletedPurchases() throws Exception {
        // Sets level 5 and then traces a level-up to 6, so the purchase must report the newer
        // level, 6.
        GameUserData userData = new GameUserData(5);
        Gamebase.Analytics.setGameUserData(userData);
        Gamebase.Analytics.traceLevelUp(new LevelUpData(6));
        PurchasableReceipt receipt = new PurchasableReceipt();
        receipt.paymentSeq = "2026121700001";
        // onPurchaseComplete is private, so reflection calls it on the singleton as a finished
        // purchase would.
        Method complete = GamebasePurchase.class.getDeclaredMethod("onPurchaseComplete", PurchasableReceipt.class);
        complete.setAccessible(true);
        complete.invoke(GamebasePurchase.getInstance(), receipt);

        // Two setUserMeta requests are expected: one for the user data and one for the level-up.
        GatewayServer.await(() -> gateway.lastRequest("presence", "completePurchase") != null
                && gateway.count("setUserMeta") == 2);
        JSONObject purchase = gateway.lastRequest("presence", "completePurchase");
        assertEquals(userId, purchase.getJSONObject("parameters").getString("userId"));
        assertEquals("2026121700001", purchase.getJSONObject("payload").getString("paySeq"));
        assertEquals(6, purchase.getJSONObject("payload").getInt("userLevel"));
        JSONObject levelUp = gateway.lastRequest("presence", "setUserMeta").getJSONObject("payload");
        assertEquals("LEVEL_UP", levelUp.getString("requestType"));
        assertEquals(6, levelUp.getJSONObject("userMetaData").getInt("userLevel"));
    }

    private static Object scheduled() throws Exception {
        // The private handle of the scheduled heartbeat; null means no heartbeat is scheduled.
        Field field = GamebaseHeartbeat.class.getDeclaredField("mScheduledHeartbeat");
        field.setAccessible(true);
        return field.get(GamebaseHeartbeat.getInstance());
    }

    /** One tick of the heartbeat (every 120 s in the app). */
    private static void beat() throws Exception {
        // Runs the private tick method on the singleton immediately, instead of waiting for its
        // timer.
        Method onHeartbeat = GamebaseHeartbeat.class.getDeclaredMethod("onHeartbeat");
        onHeartbeat.setAccessible(true);
        onHeartbeat.invoke(GamebaseHeartbeat.getInstance());
    }

    private static Intent awaitStarted(Class<? extends Activity> activityClass) {
        AtomicReference<Intent> started = new AtomicReference<>();
        GatewayServer.await(() -> {
            Intent next;
            // Drains every started activity on each poll and keeps the last one whose class
            // matches, since other activities may have been started before it.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activityClass.getName().equals(next.getComponent().getClassName())) {
                    started.set(next);
                }
            }
            return started.get() != null;
        });
        return started.get();
    }

    private static void closeAlert(ActivityController<? extends Activity> controller) {
        // Presses the positive button of the latest dialog, then takes the alert activity through
        // pause, stop and destroy.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        // The condition is already true; the call exists for what GatewayServer.await does before
        // returning, ahead of the test's checks.
        GatewayServer.await(() -> true);
    }
}
