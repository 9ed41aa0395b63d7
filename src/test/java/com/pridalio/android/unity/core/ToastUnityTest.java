package com.pridalio.android.unity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.Unity;
import com.zenviren.mummy.standin.StandInServers;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastUnityTest {
    @Before
    public void launchGame() throws Exception {
        Unity.initializeCore();
    }

    @After
    public void stopServers() throws Exception {
        // As a JUnit @After method, this runs after every test, whether it passed or failed.
        StandInServers.stopAll();
    }

    @Test
    public void aCoreActionAnswersWithTheRequestsUriAndTransactionId() throws Exception {
        // The reply echoes the request's URI and its transaction id, here with null passed as the
        // payload.
        JSONObject reply = Unity.request("toast://core/isDebugMode", "tx-7", null);
        assertEquals("toast://core/isDebugMode", reply.getString("uri"));
        assertEquals("tx-7", reply.getJSONObject("header").getString("transactionId"));
        JSONObject body = reply.getJSONObject("body");
        assertTrue(body.getBoolean("isSuccessful"));
        assertEquals(CommonPluginResultCode.SUCCESS.getCode(), body.getInt("resultCode"));
        // The debug flag is compared with the SDK's current mode, not with a fixed value, so the
        // check holds in either mode.
        assertEquals(ToastSdk.isDebugMode(), body.getBoolean("debug"));
    }

    @Test
    public void anUnknownUriIsNotSupportedUnderItsTransactionId() throws Exception {
        // An unknown action still returns a reply under the request's transaction id, with
        // isSuccessful false and the NOT_SUPPORTED_URI code.
        JSONObject reply = Unity.request("toast://core/fly", "tx-9", null);
        assertEquals("tx-9", reply.getJSONObject("header").getString("transactionId"));
        JSONObject body = reply.getJSONObject("body");
        assertFalse(body.getBoolean("isSuccessful"));
        assertEquals(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode(), body.getInt("resultCode"));
    }

    @Test
    public void textThatIsNotJsonGetsNull() {
        assertNull(ToastUnity.unityMessage("not json"));
    }

    @Test
    public void nativeMessagesReachTheEngine() {
        // Clearing the shared list first makes indices 0 and 1 below refer to the two sends in
        // this test.
        UnityPlayer.messages.clear();
        // The callback addresses the fixed object UnityToastSDKPlugin, using the method name given
        // to its constructor, as the first check shows.
        new UnitySendMessageCallback("OnResult").onCallback("{\"a\":1}");
        ToastUnity.sendNativeMessage("Game", "OnNative", NativeMessage.newBuilder("toast://x/y", "tx").build());
        assertEquals(2, UnityPlayer.messages.size());
        String[] first = UnityPlayer.messages.get(0);
        assertEquals("UnityToastSDKPlugin OnResult {\"a\":1}", first[0] + " " + first[1] + " " + first[2]);
        String[] second = UnityPlayer.messages.get(1);
        assertEquals("Game OnNative", second[0] + " " + second[1]);
        // Only the transaction id inside the serialized message is checked, not the full JSON
        // text.
        assertTrue(second[2].contains("\"transactionId\":\"tx\""));
    }

    @Test
    public void initializeStartsTheSdk() {
        assertTrue(ToastSdk.isInitialized());
    }

    @Test
    public void theUserIdSetIsTheUserIdGot() throws Exception {
        // The user id is read back through the bridge and directly from the SDK, so both paths
        // must see the value that was set.
        assertTrue(Unity.body("toast://core/setUserId", new JSONObject().put("userId", "player-1")).getBoolean("isSuccessful"));
        assertEquals("player-1", Unity.body("toast://core/getUserId", null).getString("userId"));
        assertEquals("player-1", ToastSdk.getUserId());
    }

    @Test
    public void debugModeFollowsSetDebugMode() throws Exception {
        Unity.body("toast://core/setDebugMode", new JSONObject().put("debug", true));
        assertTrue(Unity.body("toast://core/isDebugMode", null).getBoolean("debug"));
        Unity.body("toast://core/setDebugMode", new JSONObject().put("debug", false));
        assertFalse(ToastSdk.isDebugMode());
    }

    @Test
    public void aMissingPayloadKeyIsAnInvalidParameter() throws Exception {
        // Each setter gets a payload holding only an unrelated key, and each must fail with
        // INVALID_PARAMETER. The URI is the assertion message, so a failure names the action.
        for (String uri : new String[] {"toast://core/setUserId", "toast://core/setDebugMode", "toast://core/setOptionalPolicies"}) {
            JSONObject body = Unity.body(uri, new JSONObject().put("other", 1));
            assertFalse(uri, body.getBoolean("isSuccessful"));
            assertEquals(uri, CommonPluginResultCode.INVALID_PARAMETER.getCode(), body.getInt("resultCode"));
        }
    }
}
