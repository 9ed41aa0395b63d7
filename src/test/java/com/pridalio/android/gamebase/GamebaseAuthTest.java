/*
 * Runs the login, logout, withdraw, mapping and transfer-account calls of Gamebase from start to
 * finish against a GatewayServer started for each test, with Robolectric supplying the activity
 * and the sign-in screens. Each test calls a public Gamebase entry point and blocks on an Answer
 * until the SDK's callback fires. It then checks the token or error code, the SDK's cached session
 * getters, and in some tests the last request the gateway recorded. setUp must run activeApp
 * before initialize. tearDown removes auth listeners and stops every server so no session or
 * listener carries into the next test.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    /** The guest that gateway-auth.json bans. */
    private static final String BANNED_GUEST = "GAMEBASE00000000-0000-0000-0000-0000000000ba";

    /**
     * Recreated in every setUp. Tests edit its launching document and read the requests it
     * recorded through it.
     */
    private GatewayServer gateway;
    /**
     * Host activity passed to every SDK call. Its shadow records the sign-in screens the SDK
     * starts for a result.
     */
    private MummyActivity activity;

    /** One call's answer: data and error, once the callback ran. */
    static final class Answer<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        /**
         * volatile because the callback may run on another thread while await polls this flag.
         * data and error are written before done, so a reader that sees done as true also sees
         * them.
         */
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

        /**
         * Blocks in GatewayServer.await until the callback has set done, then returns this so a
         * call can be chained as login(...).error.
         */
        Answer<T> await() {
            GatewayServer.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The gateway starts first so that the requests the SDK sends during initialize reach it
        // at REAL_URL.
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        // activeApp has to precede initialize;
        // GamebaseInitializeTest.initializeBeforeActiveAppAnswers32 covers the other order.
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MummyActivity.class).setup().get();
        // Waits for initialize but ignores its result, so a failed initialize would only show up
        // as failures in the logins that follow.
        GamebaseInitializeTest.initialize(activity, "real");
    }

    @After
    public void tearDown() throws Exception {
        // The listeners sit on the GamebaseAuth singleton, so without this they would pile up
        // across tests and hear later logins.
        GamebaseAuth.getInstance().removeAllOnAuthListener();
        StandInServers.stopAll();
    }

    /**
     * Waits right after starting the login, so it only suits providers that open no screen. The
     * google and facebook tests call Gamebase.login themselves and run signInOnScreen before
     * awaiting.
     */
    private Answer<AuthToken> login(String provider) {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, provider, answer);
        return answer.await();
    }

    /**
     * Login with a credential map from credential(), so the token comes from the game rather than
     * from a sign-in screen.
     */
    private Answer<AuthToken> login(Map<String, Object> credential) {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, credential, answer);
        return answer.await();
    }

    /** Plays the device's part: runs the sign-in screen that the SDK started, hands its result back. */
    private void signInOnScreen() throws Exception {
        // The SDK starts the screen asynchronously after login, so this waits until a
        // started-for-result intent is queued.
        GatewayServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Loads the class named in the intent's component, so Robolectric builds the very screen
        // the SDK asked for.
        Class<? extends Activity> screenClass =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen through its lifecycle, after which its shadow holds the result
        // code and intent it set.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        // Hands that result to the host activity the way onActivityResult delivery would, which
        // lets the SDK finish the pending login or mapping.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /**
     * Maps a credential onto the logged-in account and waits for the answer.
     */
    private Answer<AuthToken> addMapping(Map<String, Object> credential) {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.addMapping(activity, credential, answer);
        return answer.await();
    }

    private Answer<Void> logout() {
        Answer<Void> answer = new Answer<>();
        Gamebase.logout(activity, answer);
        return answer.await();
    }

    /**
     * Serializes the info with toJsonString and keeps only its account object, which holds id and,
     * after a renewal, password.
     */
    private static JSONObject account(TransferAccountInfo info) throws Exception {
        return new JSONObject(info.toJsonString()).getJSONObject("account");
    }

    private static JSONObject idPInfoSent(GatewayServer gateway, String apiId) throws Exception {
        // Reads the idPInfo the SDK put in the payload of the last gateway request with that API
        // id, to check which credential was actually sent.
        return gateway.lastRequest("gateway", apiId).getJSONObject("payload").getJSONObject("idPInfo");
    }

    private static Map<String, Object> credential(String provider, String key, String value) {
        // provider_name chooses the IdP, and key names the token field, such as access_token or
        // authorization_code.
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", provider);
        credential.put(key, value);
        return credential;
    }

    @Test
    public void guestLoginGivesAnAuthTokenAndASecondLoginAnswers3201() {
        // A CopyOnWriteArrayList because the listener may be called off the test thread.
        List<AuthToken> updates = new CopyOnWriteArrayList<>();
        // The cast selects the OnAuthTokenUpdateListener overload for the method reference.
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
        // A guest has no provider-side user id or profile, so both getters answer null.
        assertNull(Gamebase.getAuthProviderUserID("guest"));
        assertNull(Gamebase.getAuthProviderProfile("guest"));
        // The listener hears exactly one update, and it is the same AuthToken object the callback
        // received.
        assertEquals(1, updates.size());
        assertSame(token, updates.get(0));

        // A second login while already logged in fails with 3201 and leaves the existing session
        // in place, as the next check shows.
        assertEquals(3201, login("guest").error.getCode());
        assertEquals(token.getUserId(), Gamebase.getUserID());
    }

    @Test
    public void aBannedUserAnswers7AndGetsTheBan() {
        // Logs in as a guest whose access_token is the banned guest's id, so the gateway answers
        // with that guest's ban.
        Answer<AuthToken> answer = login(credential("guest", "access_token", BANNED_GUEST));

        assertEquals(7, answer.error.getCode());
        // A banned login sets no user, but the ban details stay readable through getBanInfo and
        // getAuthBanInfo.
        assertNull(Gamebase.getUserID());
        assertEquals("PERMANENT", Gamebase.getBanInfo().banType);
        assertEquals("Cheating", Gamebase.getBanInfo().message);
        assertEquals("support@mummy.example", Gamebase.getBanInfo().csInfo);
        assertNotNull(Gamebase.getAuthBanInfo());
    }

    @Test
    public void googleLoginSignsInOnItsScreenAndReturnsThroughTheLauncher() throws Exception {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, "google", answer);
        // The screen is driven before awaiting, because the callback only fires after the screen's
        // result comes back.
        signInOnScreen();
        answer.await();

        assertNull(answer.error);
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("google"), Gamebase.getAuthMappingList());
        assertEquals("104857600000000000001", Gamebase.getAuthProviderUserID("google"));
        assertEquals("mummy.player@example.com", Gamebase.getAuthProviderProfile("google").get("email"));
        // For google, the code the screen produced goes to the gateway as authorizationCode, and
        // the same code is later served as the provider access token.
        String code = idPInfoSent(gateway, "idPLogin").getString("authorizationCode");
        assertEquals("auth-code.stand-in-google-client.104857600000000000001", code);
        assertEquals(code, Gamebase.getAuthProviderAccessToken("google"));
    }

    @Test
    public void facebookLoginAsksTheConsolePermissionsAndKeepsTheGraphProfile() throws Exception {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, "facebook", answer);
        GatewayServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The permissions are checked on the intent before the screen runs; they come from the
        // launching settings the SDK fetched.
        assertEquals(Arrays.asList("public_profile", "email"),
                shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
        signInOnScreen();
        answer.await();

        assertNull(answer.error);
        assertEquals(Arrays.asList("facebook"), Gamebase.getAuthMappingList());
        assertEquals("1000000000000001", Gamebase.getAuthProviderUserID("facebook"));
        assertEquals("Mummy Player", Gamebase.getAuthProviderProfile("facebook").get("name"));
        // For facebook the gateway receives accessToken, not the authorizationCode that google
        // sends.
        assertEquals(Gamebase.getAuthProviderAccessToken("facebook"), idPInfoSent(gateway, "idPLogin").getString("accessToken"));
    }

    @Test
    public void anIdPLoginThatTheServerRefusesAnswers3201() throws Exception {
        // Changes the guest IdP's clientId in the launching document the gateway holds, so the
        // guest login that follows is refused.
        gateway.launching().getJSONObject("launching").getJSONObject("app").getJSONObject("idP")
                .getJSONObject("guest").put("clientId", "changed-on-the-console");

        assertEquals(3201, login("guest").error.getCode());
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void anUnknownProviderAnswers3202() {
        // A provider name the SDK has no IdP for fails with 3202.
        assertEquals(3202, login("naver").error.getCode());
    }

    @Test
    public void aRestartedAppLogsInWithTheLastProvidersToken() throws Exception {
        // The facebook token is passed in by the game, so no screen opens.
        String userId = login(credential("facebook", "access_token", "token-from-the-game")).data.getUserId();
        assertEquals("token-from-the-game", idPInfoSent(gateway, "idPLogin").getString("accessToken"));

        // Re-initializing clears the in-memory session the way an app restart would, while the
        // stored last provider and token stay for loginForLastLoggedInProvider.
        GamebaseInitializeTest.initialize(activity, "real");
        assertNull(Gamebase.getUserID());
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, answer);
        answer.await();

        assertNull(answer.error);
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        // The restart login goes through tokenLogin, carrying the last provider's idPCode, instead
        // of idPLogin.
        assertEquals("facebook", gateway.lastRequest("gateway", "tokenLogin")
                .getJSONObject("payload").getJSONObject("tokenInfo").getString("idPCode"));
    }

    @Test
    public void aTokenLoginThatTheServerRejectsAppliesItsAuthPolicy() {
        login("guest");
        // Replaces the stored gateway token with one the gateway does not know, so the tokenLogin
        // after re-initializing is rejected.
        PreferencesUtil.putString("auth_gamebase_token", "{\"accessToken\":\"a-token-the-server-forgot\"}");
        GamebaseInitializeTest.initialize(activity, "real");

        Answer<AuthToken> answer = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, answer);
        answer.await();

        // The rejection answers 3102 and drops the access token, yet the last logged-in provider
        // is still guest.
        assertEquals(3102, answer.error.getCode());
        assertNull(Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void logoutEndsTheSessionAndWithdrawRemovesTheMember() {
        String userId = login("guest").data.getUserId();

        assertNull(logout().error);
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        // After a logout, the same device logs into the same guest account again.
        assertEquals(userId, login("guest").data.getUserId());

        Answer<Void> withdraw = new Answer<>();
        Gamebase.withdraw(activity, withdraw);
        assertNull(withdraw.await().error);
        assertNull(Gamebase.getUserID());
        // withdraw deletes the member, so the next guest login creates a new user id.
        assertNotEquals(userId, login("guest").data.getUserId());
    }

    @Test
    public void aMappingAddedByIdPIsListedUntilRemoved() throws Exception {
        Answer<AuthToken> loggedOut = new Answer<>();
        // Calls addMappingV2 on GamebaseCore.Auth directly, before any login, to get the
        // NOT_LOGGED_IN answer.
        GamebaseCore.Auth.addMappingV2(activity, "google", null, loggedOut);
        assertEquals(GamebaseError.NOT_LOGGED_IN, loggedOut.await().error.getCode());

        String userId = login("guest").data.getUserId();
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.addMapping(activity, "google", answer);
        signInOnScreen();
        answer.await();

        assertNull(answer.error);
        // The mapping list keeps the order in which providers were added, guest first, and the
        // user id does not change.
        assertEquals(Arrays.asList("guest", "google"), Gamebase.getAuthMappingList());
        assertEquals(userId, Gamebase.getUserID());

        Answer<Void> removed = new Answer<>();
        Gamebase.removeMapping(activity, "google", removed);
        assertNull(removed.await().error);
        assertEquals(Arrays.asList("guest"), Gamebase.getAuthMappingList());
    }

    @Test
    public void aGuestMappedByCredentialBecomesTheMappedAccount() {
        String userId = login("guest").data.getUserId();

        Answer<AuthToken> answer = addMapping(credential("facebook", "access_token", "token-from-the-game"));

        assertNull(answer.error);
        // Mapping by credential keeps the guest's user id but makes facebook the last logged-in
        // provider.
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
    }

    @Test
    public void aRefusedMappingGivesATicketWhoseKeyForcesIt() {
        // Both accounts use the same google authorization code, so mapping it onto the guest
        // collides with the account the first login created.
        Map<String, Object> google = credential("google", "authorization_code", "code-of-another-player");
        String other = login(google).data.getUserId();
        logout();
        String userId = login("guest").data.getUserId();

        Answer<AuthToken> refused = addMapping(google);
        assertEquals(3302, refused.error.getCode());
        // The 3302 error carries a ForcingMappingTicket: mappedUserId is the other account and
        // userId is the current one.
        ForcingMappingTicket ticket = ForcingMappingTicket.from(refused.error);
        assertEquals(other, ticket.mappedUserId);
        assertEquals(userId, ticket.userId);

        Answer<AuthToken> forced = new Answer<>();
        // Sending the same credential with the ticket's forcingMappingKey forces the mapping onto
        // the current account.
        Gamebase.addMappingForcibly(activity, google, ticket.forcingMappingKey, forced);
        forced.await();
        assertNull(forced.error);
        assertEquals(userId, Gamebase.getUserID());
        assertEquals(Arrays.asList("guest", "google"), Gamebase.getAuthMappingList());
    }

    @Test
    public void aTransferAccountIsIssuedQueriedAndRenewed() throws Exception {
        login("guest");
        Answer<TransferAccountInfo> issued = new Answer<>();
        Gamebase.issueTransferAccount(issued);
        String id = account(issued.await().data).getString("id");
        Answer<TransferAccountInfo> queried = new Answer<>();
        Gamebase.queryTransferAccount(queried);
        assertEquals(id, account(queried.await().data).getString("id"));

        Answer<TransferAccountInfo> password = new Answer<>();
        // A manual renewal with only a password keeps the id, and the account then serializes to
        // exactly id and password.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("Pass-1!"), password);
        assertEquals("{\"id\":\"" + id + "\",\"password\":\"Pass-1!\"}", account(password.await().data).toString());
        Answer<TransferAccountInfo> both = new Answer<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("mummy", "Pass 2"), both);
        // The renewal with "Pass 2" fails with code 3. The next line sends "Pass2" and goes
        // through, changing the id to mummy.
        assertEquals(3, both.await().error.getCode());
        // both is reassigned inside the call so that the failed answer is not reused.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("mummy", "Pass2"), both = new Answer<>());
        assertEquals("mummy", account(both.await().data).getString("id"));
        Answer<TransferAccountInfo> auto = new Answer<>();
        // An automatic PASSWORD renewal keeps the id and gives a password different from the
        // manual one.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), auto);
        JSONObject renewed = account(auto.await().data);
        assertEquals("mummy", renewed.getString("id"));
        assertNotEquals("Pass2", renewed.getString("password"));
    }

    @Test
    public void aTransferAccountMovesTheMemberToANewDevice() throws Exception {
        String userId = login("guest").data.getUserId();
        Answer<TransferAccountInfo> issued = new Answer<>();
        Gamebase.issueTransferAccount(issued);
        issued.await();
        Answer<TransferAccountInfo> renamed = new Answer<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("mummy player", "Pass1"), renamed);
        JSONObject account = account(renamed.await().data);
        logout();
        // Overwrites the private guest UUID on the GamebaseSystemInfo singleton, so later requests
        // carry another device's identity.
        Field guest = GamebaseSystemInfo.class.getDeclaredField("mGuestUUID");
        guest.setAccessible(true);
        guest.set(GamebaseSystemInfo.getInstance(), "another-device");

        Answer<AuthToken> wrong = new Answer<>();
        // A wrong password answers 3044, and its fail info names the account id with a failCount
        // of 1.
        Gamebase.transferAccountWithIdPLogin(account.getString("id"), "wrong", wrong);
        assertEquals(3044, wrong.await().error.getCode());
        assertEquals("mummy player", TransferAccountFailInfo.from(wrong.error).id);
        assertEquals(1, TransferAccountFailInfo.from(wrong.error).failCount);

        Answer<AuthToken> moved = new Answer<>();
        // The correct id and password bring the same user onto this device, logged in as guest.
        Gamebase.transferAccountWithIdPLogin(account.getString("id"), account.getString("password"), moved);
        assertNull(moved.await().error);
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        // The transfer sends the new device's guest UUID, prefixed with GAMEBASE, as the
        // accessToken.
        assertEquals("GAMEBASEanother-device", idPInfoSent(gateway, "transferAccountWithIdPLogin").getString("accessToken"));
    }
}
