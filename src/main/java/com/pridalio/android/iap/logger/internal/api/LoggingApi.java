/*
 * Sends a batch of log entries to the collector as one JSON POST. Each instance fixes an API
 * version when it is created and resolves the endpoint URL on every call. call serializes the
 * entries, builds a request with 5-second connect and read timeouts, and returns the raw HTTP
 * response for the caller to interpret.
 */
package com.pridalio.android.iap.logger.internal.api;

import com.nhnent.mobill.net.HttpMethod;
import com.pridalio.android.iap.http.DefaultHttpRequest;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.iap.http.HttpRequest;
import com.pridalio.android.iap.http.HttpResponse;
import com.pridalio.android.iap.logger.internal.log.LogData;
import com.pridalio.android.iap.util.Json;
import com.pridalio.android.iap.util.Validate;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoggingApi {

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 5 * 1000;

    private final CollectorUrl mUrl;
    private final String mVersion;

    private LoggingApi(String version) {
        mVersion = version;
        mUrl = CollectorUrl.newUrl();
    }

    public static LoggingApi newApi(String version) {
        return new LoggingApi(version);
    }

    public HttpResponse call(Collection<? extends LogData> logDataList) throws IOException {
        // Checks that the caller is on a worker thread, because the request below blocks until the
        // server answers or a timeout fires.
        Validate.runningOnWorkerThread(LoggingApi.class.getCanonicalName() + "#call(Collection<LogData>) method should be called from the worker thread");

        HttpResponse response = null;
        try {
            // URL
            URL url = mUrl.getLoggingUrl(mVersion);

            // Request
            HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                    .setUrl(url)
                    .setMethod(HttpMethod.POST.name())
                    .addHeader("Content-Type", "application/json")
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setReadTimeout(READ_TIMEOUT)
                    .setBody(toJson(logDataList))
                    .build();

            response = HttpClient.execute(httpRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Produces a JSON array with one object per entry, built from each entry's backing map, in the
     * collection's iteration order.
     */
    private static String toJson(Collection<? extends LogData> logDataList) throws JSONException {
        List<Map> json = new ArrayList<>();
        for (LogData logData : logDataList) {
            json.add(logData.get());
        }
        return new Json(json).toString();
    }
}
