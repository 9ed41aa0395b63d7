/*
 * Registers and queries push settings through Gamebase.Push against the gateway and push servers
 * started in setUp. setUp initializes in the real zone with a sender id and then logs in as guest,
 * waiting on each because their callbacks come asynchronously. Each callback stores either the
 * error or the result in one AtomicReference, so a wait ends on success and on failure alike. The
 * register test then reads back both the stored token and the queried configuration.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.pushsdk.PushTesting;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.standin.StandInServers;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration from Gamebase's public calls, after initialize (push app key from launching) and a guest login. */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest {
    /**
     * Key under which the registered token is looked up in PushServers.tokens.
     */
    private static final String PUSH_APP_KEY = "stand-in-push-appkey";

    private MummyActivity activity;

    @Before
    public void setUp() throws Exception {
        GatewayServer.start(GatewayServer.REAL_URL);
        PushTesting.startServers();
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MummyActivity.class).setup().get();
        AtomicReference<Object> initialized = new AtomicReference<>();
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("mummy", "1.0.0").setZoneType("real")
                .setFCMSenderId("sender-1").build(), (info, error) -> initialized.set(error != null ? error : info));
        GatewayServer.await(() -> initialized.get() != null);
        AtomicReference<Object> login = new AtomicReference<>();
        Gamebase.login(activity, "guest", (token, error) -> login.set(error != null ? error : token));
        GatewayServer.await(() -> login.get() != null);
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
    }

    @Test
    public void registerPushThenQueryPushGivesTheConfigurationBack() throws Exception {
        AtomicReference<Object> registered = new AtomicReference<>();
        // The query below returns pushEnabled and adAgreementNight as true and adAgreement as
        // false, matching these flags.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, true),
                error -> registered.set(error != null ? error : "done"));
        PushTesting.await(() -> registered.get() != null);
        AtomicReference<Object> queried = new AtomicReference<>();
        Gamebase.Push.queryPush(activity, (configuration, error) -> queried.set(error != null ? error : configuration));
        PushTesting.await(() -> queried.get() != null);

        assertEquals("done", registered.get());
        // One token is read back. It carries the logged-in user's id and a non-empty language.
        JSONObject token = PushServers.tokens.get(PUSH_APP_KEY).values().iterator().next();
        assertEquals(Gamebase.getUserID(), token.getString("uid"));
        assertFalse(token.getString("language").isEmpty());
        PushConfiguration configuration = (PushConfiguration) queried.get();
        assertTrue(configuration.pushEnabled);
        assertFalse(configuration.adAgreement);
        assertTrue(configuration.adAgreementNight);
        // No display language was given in the configuration, so none comes back.
        assertNull(configuration.displayLanguageCode);
    }

    @Test
    public void registerPushNeedsALogin() throws Exception {
        AtomicReference<Object> logout = new AtomicReference<>();
        Gamebase.logout(activity, error -> logout.set(error != null ? error : "done"));
        GatewayServer.await(() -> logout.get() != null);
        AtomicReference<GamebaseException> registered = new AtomicReference<>();
        // No wait follows. After logout, registerPush must call back with code 2 before it
        // returns, or registered would still be null at the assertion.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), registered::set);

        assertEquals(2, registered.get().getCode());
    }
}
