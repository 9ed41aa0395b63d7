/*
 * Robolectric tests of two plugin helpers. The first sends a failure back to Unity: it goes to the
 * request's game object and response method, echoes the request's scheme and handle, and carries
 * the error code under "gamebase". The second pretty-prints JSON text and checks that its fields
 * are kept.
 */
package com.pridalio.gamebase.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebasePluginUtilTest {
    @Test
    public void aFailureGoesToTheGameObjectAndMethodOfTheRequest() throws Exception {
        UnityMessage request = new UnityMessage();
        request.scheme = "gamebase://login";
        request.handle = 7;
        request.gameObjectName = "GamebaseObject";
        request.responseMethodName = "OnAsyncEvent";

        GamebasePluginUtil.sendMessage(request, 3, "Plugin", new IllegalArgumentException("no provider"));

        // The last message is the one checked, since the shared list may already hold messages
        // from other tests.
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("GamebaseObject", sent[0]);
        assertEquals("OnAsyncEvent", sent[1]);
        JSONObject message = new JSONObject(sent[2]);
        assertEquals("gamebase://login", message.getString("scheme"));
        assertEquals(7, message.getInt("handle"));
        assertEquals(3, message.getJSONObject("gamebase").getInt("code"));
    }

    @Test
    public void prettyJsonOfATextKeepsItsFields() throws Exception {
        String pretty = GamebaseJsonUtil.toPrettyJsonString("{\"code\":3,\"message\":\"bad\"}");
        // "nameValuePairs" is the name of the map field inside Android's JSONObject. Its absence
        // shows that the output is the JSON fields themselves.
        assertFalse(pretty, pretty.contains("nameValuePairs"));
        assertEquals(3, new JSONObject(pretty).getInt("code"));
    }
}
