package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    /** The guest that gateway-auth.json bans. */
    private static final String BANNED_GUEST = "GAMEBASE00000000-0000-0000-0000-0000000000ba";

    private GatewayServer gateway;
    private MummyActivity activity;

    /** One call's answer: data and error, once the callback ran. */
    static final class Answer<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        volatile boolean done;
        T data;
        GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException error) {
            this.data = data;
            this.error = error;
            done = true;
        }

        @Override
        public void onCallback(GamebaseException error) {
            onCallback(null, error);
        }

        Answer<T> await() {
            GatewayServer.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MummyActivity.class).setup().get();
        GamebaseInitializeTest.initialize(activity, "real");
    }

    @After
    public void tearDown() throws Exception {
        GamebaseAuth.getInstance().removeAllOnAuthListener();
        StandInServers.stopAll();
    }

    private Answer<AuthToken> login(String provider) {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, provider, answer);
        return answer.await();
    }

    private Answer<AuthToken> login(Map<String, Object> credential) {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, credential, answer);
        return answer.await();
    }

    private static Map<String, Object> credential(String provider, String key, String value) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", provider);
        credential.put(key, value);
        return credential;
    }

    @Test
    public void guestLoginGivesAnAuthTokenAndASecondLoginAnswers3201() {
        List<AuthToken> updates = new CopyOnWriteArrayList<>();
        GamebaseAuth.getInstance().addOnAuthListener((OnAuthTokenUpdateListener) updates::add);

        Answer<AuthToken> answer = login("guest");

        assertNull(answer.error);
        AuthToken token = answer.data;
        assertEquals(20, token.getUserId().length());
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertNotNull(token.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("guest"), Gamebase.getAuthMappingList());
        assertNull(Gamebase.getAuthProviderUserID("guest"));
        assertNull(Gamebase.getAuthProviderProfile("guest"));
        assertEquals(1, updates.size());
        assertSame(token, updates.get(0));

        assertEquals(3201, login("guest").error.getCode());
        assertEquals(token.getUserId(), Gamebase.getUserID());
    }

    @Test
    public void aBannedUserAnswers7AndGetsTheBan() {
        Answer<AuthToken> answer = login(credential("guest", "access_token", BANNED_GUEST));

        assertEquals(7, answer.error.getCode());
        assertNull(Gamebase.getUserID());
        assertEquals("PERMANENT", Gamebase.getBanInfo().banType);
        assertEquals("Cheating", Gamebase.getBanInfo().message);
        assertEquals("support@mummy.example", Gamebase.getBanInfo().csInfo);
        assertNotNull(Gamebase.getAuthBanInfo());
    }
}
