/*
 * Stand-in for the SDK's launching server (sdk-launching.cloud.pridalio.com): GET
 * /v1/projects/{projectId}/launching answers the project's launching settings as JSON
 * ({"ready", "featureLogEnabled", "appDetailLogEnabled", "featureNames", "appDetailNames"}). A
 * project without settings of its own gets the plain ones: not ready for optional policies, both
 * indicator logs on, nothing left out. Each request is recorded (takeRequest).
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

public final class LaunchingServer extends Dispatcher {
    public static final String URL = "https://sdk-launching.cloud.pridalio.com";
    private static final Pattern PATH = Pattern.compile("/v1/projects/([^/]+)/launching");
    private static final String PLAIN = "{\"ready\":false,\"featureLogEnabled\":true,\"appDetailLogEnabled\":true,"
            + "\"featureNames\":[],\"appDetailNames\":[]}";

    private static LaunchingServer instance;

    private final Map<String, String> settings = new HashMap<>();
    private MockWebServer server;

    private LaunchingServer() {
    }

    /** The running server; starts it when none runs. */
    public static synchronized LaunchingServer start() throws IOException {
        if (instance == null || !StandInServers.isStarted(instance.server)) {
            instance = new LaunchingServer();
            instance.server = StandInServers.start(URL, instance);
        }
        return instance;
    }

    public MockWebServer server() {
        return server;
    }

    /** Sets a project's launching settings (JSON text); null gives it the plain ones again. */
    public synchronized void setSettings(String projectId, String json) {
        settings.put(projectId, json);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Matcher matcher = PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !matcher.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        String json = settings.get(matcher.group(1));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json != null ? json : PLAIN);
    }
}
