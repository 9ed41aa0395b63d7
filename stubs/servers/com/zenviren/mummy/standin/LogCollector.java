/*
 * Stand-in for the log collector (api-logncrash.cloud.pridalio.com), which the SDK logger, the
 * audit log, the indicator upload and the IAP logger post to. It takes POST /{v1|v2|v3}/log with a
 * JSON array of entries, keeps every entry it receives, and answers in the collector's form
 * {"header":{isSuccessful,resultCode,resultMessage},"body":{"data":{"resultList":[...]}}}, one
 * result per entry: an entry without "projectName" gets resultCode 2.
 */
package com.zenviren.mummy.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogCollector extends Dispatcher {
    public static final String URL = "https://api-logncrash.cloud.pridalio.com";

    private static LogCollector instance;

    private final List<JSONObject> entries = new ArrayList<>();
    private MockWebServer server;
    private volatile boolean failing;

    private LogCollector() {
    }

    /** The running collector; starts it when none runs. */
    public static synchronized LogCollector start() throws IOException {
        if (instance == null || !StandInServers.isStarted(instance.server)) {
            instance = new LogCollector();
            instance.server = StandInServers.start(URL, instance);
        }
        return instance;
    }

    /** Every entry received so far, oldest first. */
    public synchronized List<JSONObject> entries() {
        return new ArrayList<>(entries);
    }

    /** The entries received for one log project. */
    public synchronized List<JSONObject> entries(String projectName) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : entries) {
            if (projectName.equals(entry.optString("projectName"))) {
                found.add(entry);
            }
        }
        return found;
    }

    public synchronized void clear() {
        entries.clear();
    }

    /** While failing, every post is answered 503 and nothing is kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !request.getPath().matches("/v[123]/log")) {
            return new MockResponse().setResponseCode(404);
        }
        if (failing) {
            return new MockResponse().setResponseCode(503);
        }
        try {
            JSONArray posted = new JSONArray(request.getBody().readUtf8());
            JSONArray results = new JSONArray();
            synchronized (this) {
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject entry = posted.getJSONObject(i);
                    boolean accepted = !entry.optString("projectName").isEmpty();
                    if (accepted) {
                        entries.add(entry);
                    }
                    results.put(new JSONObject()
                            .put("resultCode", accepted ? 0 : 2)
                            .put("resultMessage", accepted ? "SUCCESS" : "projectName is missing"));
                }
            }
            JSONObject answer = new JSONObject()
                    .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                    .put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(e.getMessage());
        }
    }
}
