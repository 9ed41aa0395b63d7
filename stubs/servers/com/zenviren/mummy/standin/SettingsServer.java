/*
 * Stand-in for the logger's settings server (setting-logncrash.cloud.pridalio.com): GET
 * /{version}/{appKey}/logsconf answers the settings of the project key asked, as flat JSON with
 * the keys that the logger caches (apiVersion, enabledNormalLog, ..., networkInsightsUrls). A key
 * without settings of its own gets the plain ones: every kind of log on, every filter off. While
 * failing, it answers 503.
 */
package com.zenviren.mummy.standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsServer extends Dispatcher {
    public static final String URL = "https://setting-logncrash.cloud.pridalio.com";
    private static final Pattern PATH = Pattern.compile("/v[123]/([^/]+)/logsconf");
    private static final String PLAIN = "{\"apiVersion\":\"1.0.0\",\"enabledNormalLog\":true,\"enabledSessionLog\":true,"
            + "\"enabledCrashLog\":true,\"enabledLogLevelFilter\":false,\"filterLogLevel\":\"DEBUG\","
            + "\"enabledLogTypeFilter\":false,\"filterLogTypes\":[],\"enabledDuplicateLogFilter\":false,"
            + "\"duplicateLogExpireTime\":2,\"enabledNetworkInsights\":false,\"networkInsightsUrls\":[]}";

    private static SettingsServer instance;

    private final Map<String, String> settings = new HashMap<>();
    private MockWebServer server;
    private volatile boolean failing;

    private SettingsServer() {
    }

    /** The running server; starts it when none runs. */
    public static synchronized SettingsServer start() throws IOException {
        if (instance == null || !StandInServers.isStarted(instance.server)) {
            instance = new SettingsServer();
            instance.server = StandInServers.start(URL, instance);
        }
        return instance;
    }

    /** Sets the values that differ from the plain settings for a project key (JSON object text). */
    public synchronized void setSettings(String appKey, String json) {
        settings.put(appKey, json);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Matcher matcher = PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !matcher.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        if (failing) {
            return new MockResponse().setResponseCode(503);
        }
        try {
            JSONObject answer = new JSONObject(PLAIN);
            String own = settings.get(matcher.group(1));
            if (own != null) {
                JSONObject changes = new JSONObject(own);
                for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, changes.get(key));
                }
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(e.getMessage());
        }
    }
}
