/*
 * Stand-in for the push servers (through the StandInServers harness): the push API keeps the
 * device tokens that apps register, per app key, and answers token queries; the collector records
 * the message-delivery receipts. Both answer in the servers' JSON form, a "header" with
 * isSuccessful, resultCode and resultMessage. The image host serves the pictures that a push
 * message links to (icons, big pictures), as PNG files that were put on it.
 */
package com.zenviren.mummy.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushServers {
    public static final String API_URL = "https://api-push.cloud.pridalio.com";
    public static final String COLLECTOR_URL = "collector-push.cloud.pridalio.com";
    public static final String IMAGES_URL = "http://push-images.test";
    private static final String[] ZONES = {"", "alpha-", "beta-"};

    private static final Pattern TOKENS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/tokens");
    private static final Pattern TOKEN = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/tokens/([^?]+)\\?pushType=(\\w+)");
    private static final Pattern RECEIPTS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/message-delivery-receipts");

    /** Registered tokens: app key to token to the registration. */
    public static final Map<String, Map<String, JSONObject>> tokens = Collections.synchronizedMap(new HashMap<String, Map<String, JSONObject>>());
    /** Files on the image host, by path. */
    public static final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Receipts received by the collector, each with its "appKey". */
    public static final List<JSONObject> receipts = Collections.synchronizedList(new ArrayList<JSONObject>());

    private PushServers() {
    }

    /** Starts the push API (https) and the collector (http and https) of each zone (real, alpha, beta). */
    public static void start() throws IOException {
        tokens.clear();
        receipts.clear();
        Api api = new Api();
        for (String zone : ZONES) {
            StandInServers.start("https://" + zone + "api-push.cloud.pridalio.com", api);
        }
        startCollector();
    }

    /** Starts the image host with a PNG image of the given size and colour at each path. */
    public static void startImages(int width, int height, int rgb, String... paths) throws IOException {
        images.clear();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        for (String path : paths) {
            images.put(path, png.toByteArray());
        }
        StandInServers.start(IMAGES_URL, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] file = images.get(request.getPath());
                if (file == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(file));
            }
        });
    }

    public static void startCollector() throws IOException {
        Collector collector = new Collector();
        for (String zone : ZONES) {
            StandInServers.start("http://" + zone + COLLECTOR_URL, collector);
            StandInServers.start("https://" + zone + COLLECTOR_URL, collector);
        }
    }

    static MockResponse answer(int status, boolean ok, String message, JSONObject body) {
        try {
            JSONObject json = body != null ? body : new JSONObject();
            json.put("header", new JSONObject().put("isSuccessful", ok).put("resultCode", ok ? 0 : -status)
                    .put("resultMessage", message));
            return new MockResponse().setResponseCode(status)
                    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push API: register (POST .../tokens) and query (GET .../tokens/{token}?pushType=). */
    static final class Api extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                String path = java.net.URLDecoder.decode(request.getPath(), "UTF-8");
                Matcher register = TOKENS.matcher(path);
                if ("POST".equals(request.getMethod()) && register.matches()) {
                    return register(register.group(1), new JSONObject(request.getBody().readUtf8()));
                }
                Matcher query = TOKEN.matcher(path);
                if ("GET".equals(request.getMethod()) && query.matches()) {
                    Map<String, JSONObject> appTokens = tokens.get(query.group(1));
                    JSONObject token = appTokens == null ? null : appTokens.get(query.group(2));
                    if (token == null || !query.group(3).equals(token.optString("pushType"))) {
                        return answer(404, false, "TOKEN_NOT_FOUND", null);
                    }
                    return answer(200, true, "SUCCESS", new JSONObject().put("token", token));
                }
                return answer(404, false, "NOT_FOUND", null);
            } catch (JSONException | IOException e) {
                return answer(400, false, "INVALID_REQUEST", null);
            }
        }

        private MockResponse register(String appKey, JSONObject body) throws JSONException {
            if (body.optString("token").isEmpty() || body.optString("pushType").isEmpty() || body.optString("uid").isEmpty()) {
                return answer(400, false, "INVALID_PARAMETER", null);
            }
            JSONObject token = new JSONObject(body.toString());
            token.remove("oldToken");
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
            now = now.substring(0, 26) + ":" + now.substring(26);
            token.put("updateDateTime", now);
            if (body.optBoolean("isAdAgreement")) {
                token.put("adAgreementDateTime", now);
            }
            if (body.optBoolean("isNightAdAgreement")) {
                token.put("nightAdAgreementDateTime", now);
            }
            synchronized (tokens) {
                Map<String, JSONObject> appTokens = tokens.get(appKey);
                if (appTokens == null) {
                    appTokens = new HashMap<>();
                    tokens.put(appKey, appTokens);
                }
                appTokens.remove(body.optString("oldToken"));
                appTokens.put(body.getString("token"), token);
            }
            return answer(200, true, "SUCCESS", null);
        }
    }

    /** The collector: records each message-delivery receipt. */
    static final class Collector extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            Matcher matcher = RECEIPTS.matcher(request.getPath());
            if (!"POST".equals(request.getMethod()) || !matcher.matches()) {
                return answer(404, false, "NOT_FOUND", null);
            }
            try {
                JSONObject receipt = new JSONObject(request.getBody().readUtf8());
                if (receipt.optString("event").isEmpty() || receipt.optJSONObject("messageDeliveryReceiptData") == null) {
                    return answer(400, false, "INVALID_PARAMETER", null);
                }
                receipts.add(receipt.put("appKey", matcher.group(1)));
                return answer(200, true, "SUCCESS", null);
            } catch (JSONException e) {
                return answer(400, false, "INVALID_REQUEST", null);
            }
        }
    }
}
