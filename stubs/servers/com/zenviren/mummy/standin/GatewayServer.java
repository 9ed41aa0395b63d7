/*
 * Stand-in for the Gamebase gateway, the game's server: a WebSocket at GamebaseSystemInfo's URL
 * speaking the SDK's envelope. Each request frame {productId, apiId, version, appId, parameters,
 * headers, payload} is answered by the API registered under "productId/apiId" (register), and the
 * reply carries header {transactionId, isSuccessful, resultCode, resultMessage}; an API nobody
 * registered answers failure. Launching (getLaunching, getLaunchingStatus) answers from
 * gateway-launching.json (resource beside this class), which a test may change through launching();
 * getLaunching answers the deviceLanguage that the request's payload carries.
 * Presence (heartbeat, setUserMeta, completePurchase) answers success unless a test set the
 * member's state (setMemberState, e.g. banned). pushToClients sends a server push frame to every
 * open connection, kickout builds one. Every request is recorded.
 */
package com.zenviren.mummy.standin;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

public final class GatewayServer extends Dispatcher {
    /** The REAL zone's gateway (GamebaseSystemInfo.getServerUrl). */
    public static final String REAL_URL = "wss://api-gamebase.cloud.pridalio.com";
    /** A server result code that GamebaseError maps to "unknown server error". */
    public static final int UNKNOWN_API = -4000999;

    /** Answers one request; the returned object is the reply without its header (see ok, fail). */
    public interface Api {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> memberStates = new ConcurrentHashMap<>();
    private JSONObject launching;

    private GatewayServer() throws IOException, JSONException {
        launching = new JSONObject(read("gateway-launching.json"));
        Api presence = new Api() {
            @Override
            public JSONObject answer(JSONObject request) throws JSONException {
                JSONObject headers = request.optJSONObject("headers");
                if ("heartbeat".equals(request.optString("apiId"))
                        && (headers == null || headers.optString("X-TCGB-Access-Token").isEmpty())) {
                    return fail(-4010101, "NOT_AUTHENTICATED");
                }
                JSONObject payload = request.optJSONObject("payload");
                String userId = request.optJSONObject("parameters") != null
                        ? request.getJSONObject("parameters").optString("userId", null) : null;
                if (userId == null && payload != null) {
                    userId = payload.optString("userId", null);
                }
                Integer state = userId == null ? null : memberStates.get(userId);
                return state == null ? ok(null) : fail(state, "MEMBER_STATE");
            }
        };
        register("presence", "heartbeat", presence);
        register("presence", "setUserMeta", presence);
        register("presence", "completePurchase", presence);
        register("launching", "getLaunching", new Api() {
            @Override
            public JSONObject answer(JSONObject request) throws JSONException {
                JSONObject answer = new JSONObject(launching.toString());
                JSONObject payload = request.optJSONObject("payload");
                if (payload != null && payload.has("deviceLanguage")) {
                    answer.getJSONObject("launching").getJSONObject("app").getJSONObject("language")
                            .put("deviceLanguage", payload.getString("deviceLanguage"));
                }
                return answer;
            }
        });
        register("launching", "getLaunchingStatus", new Api() {
            @Override
            public JSONObject answer(JSONObject request) throws JSONException {
                JSONObject status = launching.getJSONObject("launching").getJSONObject("status");
                return new JSONObject().put("launching", new JSONObject().put("status", status));
            }
        });
        GatewayAuth.register(this);
    }

    /** Starts the gateway of the zone whose URL is given. */
    public static GatewayServer start(String url) throws IOException {
        try {
            GatewayServer gateway = new GatewayServer();
            StandInServers.start(url, gateway);
            return gateway;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Adds or replaces the API answering productId/apiId. */
    public void register(String productId, String apiId, Api api) {
        apis.put(productId + "/" + apiId, api);
    }

    /** The launching data served now; changes to it show in the next answers. */
    public JSONObject launching() {
        return launching;
    }

    /** Sets launching.status, as the console would. */
    public void setLaunchingStatus(int code, String message) throws JSONException {
        launching.getJSONObject("launching").put("status", new JSONObject().put("code", code).put("message", message));
    }

    /** Presence answers this server result code for the user from now on (-4010205 banned, -4010204 invalid). */
    public void setMemberState(String userId, int resultCode) {
        memberStates.put(userId, resultCode);
    }

    /**
     * Kicks the clients out (type "appKickout" or "transferKickout"): a server push with the seven
     * keys the SDK requires and, when popup, the text to show.
     */
    public void kickout(String type, boolean disconnect, boolean stopHeartbeat, boolean popup, boolean logout,
                        String message) throws JSONException {
        JSONObject serverPush = new JSONObject().put("type", type).put("version", "1")
                .put("stamp", UUID.randomUUID().toString()).put("disconnect", disconnect)
                .put("stopHeartbeat", stopHeartbeat).put("popup", popup).put("logout", logout);
        JSONObject frame = ok(null);
        frame.getJSONObject("header").put("serverPush", serverPush);
        frame.put("popup", new JSONObject().put("defaultLanguage", "en").put("messages", new JSONObject()
                .put("en", new JSONObject().put("title", "Kickout").put("message", message))));
        pushToClients(frame);
    }

    /** The last request received for productId/apiId, or null. */
    public JSONObject lastRequest(String productId, String apiId) {
        for (int i = received.size() - 1; i >= 0; i--) {
            JSONObject request = received.get(i);
            if (productId.equals(request.optString("productId")) && apiId.equals(request.optString("apiId"))) {
                return request;
            }
        }
        return null;
    }

    /** How many requests for apiId were received so far. */
    public int count(String apiId) {
        int n = 0;
        for (JSONObject request : received) {
            n += apiId.equals(request.optString("apiId")) ? 1 : 0;
        }
        return n;
    }

    /** Sends a frame that the server starts itself (a server push) to every open connection. */
    public void pushToClients(JSONObject frame) {
        for (WebSocket client : clients) {
            client.send(frame.toString());
        }
    }

    /** How many clients are connected now. */
    public int openConnections() {
        return clients.size();
    }

    /**
     * Runs the main looper's work (where the SDK delivers its results) until done holds, waiting
     * for the socket between runs; fails after 20 s.
     */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            looper.poll(50);
        }
    }

    /** A successful reply with the given body (may be null). */
    public static JSONObject ok(JSONObject body) throws JSONException {
        return withHeader(body == null ? new JSONObject() : body, true, 0, "SUCCESS");
    }

    /** A failed reply with the server's result code and message. */
    public static JSONObject fail(int resultCode, String resultMessage) throws JSONException {
        return withHeader(new JSONObject(), false, resultCode, resultMessage);
    }

    private static JSONObject withHeader(JSONObject reply, boolean success, int code, String message) throws JSONException {
        JSONObject header = reply.optJSONObject("header");
        if (header == null) {
            header = new JSONObject();
            reply.put("header", header);
        }
        header.put("isSuccessful", success).put("resultCode", code).put("resultMessage", message);
        return reply;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                clients.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    webSocket.send(answer(new JSONObject(text)).toString());
                } catch (JSONException e) {
                    System.out.println("gateway stand-in: bad frame " + text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                clients.remove(webSocket);
                webSocket.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                clients.remove(webSocket);
            }
        });
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        if (request.has("payload")) {
            request.put("payload", new JSONObject(request.getString("payload")));
        }
        received.add(request);
        Api api = apis.get(request.optString("productId") + "/" + request.optString("apiId"));
        JSONObject reply = api == null
                ? fail(UNKNOWN_API, "No such API: " + request.optString("productId") + "/" + request.optString("apiId"))
                : api.answer(request);
        JSONObject header = reply.optJSONObject("header");
        if (header == null || !header.has("isSuccessful")) {
            reply = ok(reply);
            header = reply.getJSONObject("header");
        }
        JSONObject headers = request.optJSONObject("headers");
        header.put("transactionId", headers == null ? null : headers.optString("X-TCGB-Transaction-Id"));
        return reply;
    }

    /** A data file beside the stand-ins, as text. */
    static String read(String resource) throws IOException {
        try (InputStream in = GatewayServer.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
