/*
 * Stand-in for the in-app purchase REST server (the payment server of iap.api.PurchaseClient). It
 * knows the items in iap-items.json (resource beside this class) and keeps reservations and their
 * states in memory: reserve gives a payment sequence and an access token, verify checks the receipt
 * against the reservation and gives a purchase token, verified purchases stay in the consumable list
 * until consumed, and change status records FINISH or USER_CLOSE. Every request is recorded by the
 * MockWebServer (takeRequest).
 */
package com.zenviren.mummy.standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapServer extends Dispatcher {
    /** The REAL zone's server (iap.api.Environment2). */
    public static final String REAL_URL = "https://api-iap.cloud.pridalio.com";

    private final JSONArray items;
    private final Map<String, JSONObject> payments = new LinkedHashMap<>();
    private final AtomicLong nextPaymentSeq = new AtomicLong(2026121700001L);
    private MockWebServer server;

    private IapServer() throws IOException, JSONException {
        items = new JSONArray(GatewayServer.read("iap-items.json"));
    }

    /** Starts the server of the zone whose base URL is given. */
    public static IapServer start(String baseUrl) throws IOException {
        try {
            IapServer iapServer = new IapServer();
            iapServer.server = StandInServers.start(baseUrl, iapServer);
            return iapServer;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public MockWebServer server() {
        return server;
    }

    /** The payment's record: reservation fields, its state and the last status change. */
    public synchronized JSONObject payment(String paymentSeq) {
        return payments.get(paymentSeq);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            String[] path = request.getRequestUrl().encodedPath().substring(1).split("/");
            JSONObject body = "POST".equals(request.getMethod()) ? new JSONObject(request.getBody().clone().readUtf8()) : null;
            if (path.length == 3 && path[0].equals("item") && path[1].equals("list")) {
                boolean all = Boolean.parseBoolean(request.getRequestUrl().queryParameter("isAllItem"));
                return itemList(path[2], all);
            } else if (path.length == 3 && path[0].equals("v1") && path[1].equals("reserve")) {
                return reserve(path[2], body);
            } else if (path.length == 3 && path[0].equals("v1") && path[1].equals("verify")) {
                return verify(path[2], body);
            } else if (path.length == 3 && path[0].equals("v1") && path[1].equals("consumable")) {
                return consumableList(body);
            } else if (path.length == 3 && path[0].equals("v1") && path[1].equals("payment")) {
                return changeStatus(body);
            } else if (path.length == 6 && path[0].equals("inapp") && path[2].equals("consume")) {
                return consume(path[3], path[5], body);
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(e.toString());
        }
    }

    private MockResponse itemList(String appSeq, boolean all) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("appSeq").equals(appSeq) && (all || "USE".equals(item.getString("usingStatus")))) {
                list.put(new JSONObject(item.toString()));
            }
        }
        if (list.length() == 0) {
            return answer(1100, "No items for app " + appSeq + ".", null);
        }
        return answer(0, "SUCCESS", new JSONObject().put("itemList", list));
    }

    private MockResponse reserve(String storeCode, JSONObject body) throws JSONException {
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject candidate = items.getJSONObject(i);
            if (candidate.getString("appSeq").equals(body.optString("appSeq"))
                    && candidate.getString("marketId").equalsIgnoreCase(storeCode)
                    && candidate.getString("marketItemId").equals(body.optString("marketItemId"))
                    && "USE".equals(candidate.getString("usingStatus"))) {
                item = candidate;
            }
        }
        if (item == null || body.optString("userKey").isEmpty()) {
            return answer(3001, "No purchasable item " + body.optString("marketItemId") + " for this app and store.", null);
        }
        String paymentSeq = body.optString("paymentSeq");
        JSONObject payment = payments.get(paymentSeq);
        if (payment == null) {
            paymentSeq = String.valueOf(nextPaymentSeq.getAndIncrement());
            payment = new JSONObject()
                    .put("marketId", storeCode)
                    .put("marketAppId", item.getString("appSeq"))
                    .put("paymentSeq", paymentSeq)
                    .put("itemSeq", item.getString("itemSeq"))
                    .put("marketItemId", item.getString("marketItemId"))
                    .put("accessToken", UUID.randomUUID().toString())
                    .put("userKey", body.getString("userKey"))
                    .put("appSeq", item.getString("appSeq"))
                    .put("state", "RESERVED");
            payments.put(paymentSeq, payment);
        }
        return answer(0, "SUCCESS", new JSONObject()
                .put("marketId", payment.get("marketId"))
                .put("marketAppId", payment.get("marketAppId"))
                .put("paymentSeq", paymentSeq)
                .put("itemSeq", payment.get("itemSeq"))
                .put("marketItemId", payment.get("marketItemId"))
                .put("accessToken", payment.get("accessToken")));
    }

    private MockResponse verify(String storeCode, JSONObject body) throws JSONException {
        JSONObject payment = payments.get(body.optString("paymentSeq"));
        JSONObject receipt = body.optJSONObject("receipt");
        if (payment == null || !payment.getString("marketId").equalsIgnoreCase(storeCode)
                || !payment.getString("userKey").equals(body.optString("userKey"))) {
            return answer(5003, "No reservation " + body.optString("paymentSeq") + " for this user and store.", null);
        }
        if (receipt == null || !payment.getString("marketItemId").equals(receipt.optString("productId"))) {
            return answer(5005, "The receipt does not match the reservation.", null);
        }
        if ("RESERVED".equals(payment.getString("state"))) {
            payment.put("state", "VERIFIED")
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("price", body.optString("price"))
                    .put("currency", body.optString("currency"));
        }
        return answer(0, "SUCCESS", purchase(payment));
    }

    private MockResponse consumableList(JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject payment : payments.values()) {
            if ("VERIFIED".equals(payment.getString("state"))
                    && payment.getString("appSeq").equals(body.optString("appSeq"))
                    && payment.getString("userKey").equals(body.optString("userKey"))) {
                list.put(purchase(payment));
            }
        }
        return answer(0, "SUCCESS", new JSONObject().put("purchaseList", list));
    }

    private MockResponse consume(String paymentSeq, String itemSeq, JSONObject body) throws JSONException {
        JSONObject payment = payments.get(paymentSeq);
        boolean ok = payment != null && "VERIFIED".equals(payment.getString("state"))
                && payment.getString("itemSeq").equals(itemSeq)
                && payment.getString("purchaseToken").equals(body.optString("purchaseToken"));
        if (ok) {
            payment.put("state", "CONSUMED");
        }
        JSONObject header = new JSONObject()
                .put("isSuccessful", ok)
                .put("resultCode", ok ? 0 : 5004)
                .put("resultMessage", ok ? "SUCCESS" : "No verified purchase " + paymentSeq + " with this token.");
        return new MockResponse().setBody(new JSONObject().put("header", header).toString());
    }

    private MockResponse changeStatus(JSONObject body) throws JSONException {
        JSONObject payment = payments.get(body.optString("paymentSeq"));
        if (payment == null || !payment.getString("accessToken").equals(body.optString("accessToken"))) {
            return answer(5025, "No payment " + body.optString("paymentSeq") + " with this access token.", null);
        }
        if (payment.has("status")) {
            return answer(5024, "The payment's status is already " + payment.getString("status") + ".", null);
        }
        payment.put("status", body.getString("status"));
        return answer(0, "SUCCESS", null);
    }

    private static JSONObject purchase(JSONObject payment) throws JSONException {
        return new JSONObject()
                .put("paymentSeq", payment.get("paymentSeq"))
                .put("itemSeq", payment.get("itemSeq"))
                .put("purchaseToken", payment.get("purchaseToken"))
                .put("price", payment.get("price"))
                .put("currency", payment.get("currency"));
    }

    private static MockResponse answer(int code, String message, JSONObject result) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (result != null) {
            json.put("result", result);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }
}
