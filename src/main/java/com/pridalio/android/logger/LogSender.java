/*
 * Adds the project name, project version and log version to each entry's map, packs the entries
 * into one request, and checks the answer at three levels: HTTP status, the collector's result,
 * then the per-log results. send queues single logs on a one-thread executor that start creates,
 * so logs go out in call order and failures are only logged; post runs on the caller's thread and
 * throws LoggingException instead.
 */
package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.logger.api.ApiDebugLog;
import com.pridalio.android.logger.api.ApiRequest;
import com.pridalio.android.logger.api.ApiResult;
import com.pridalio.android.logger.api.LogApiUrls;
import com.pridalio.android.logger.api.LogRequest;
import com.pridalio.android.logger.api.LogResponse;
import com.pridalio.android.logger.api.LoggingException;

import java.io.IOException;
import java.net.URL;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Posts logs of one log project (appKey, projectVersion) to the collector at
 * {baseUrl}/{version}/log, one at a time on its own thread once started.
 */
public class LogSender {
    private static final String TAG = "LogSender";

    /**
     * Built once from the base URL and API version; a malformed base URL makes the constructor
     * throw.
     */
    private final URL url;
    private final String appKey;
    private final String projectVersion;
    private final ApiVersion apiVersion;
    private ExecutorService executor;

    public LogSender(Context context, String baseUrl, ApiVersion apiVersion, String appKey, String projectVersion)
            throws MalformedURLException {
        this.url = LogApiUrls.buildLogUrl(baseUrl, apiVersion);
        this.apiVersion = apiVersion;
        this.appKey = appKey;
        this.projectVersion = projectVersion;
    }

    /**
     * A second call keeps the existing executor, and send depends on this having run, since the
     * executor is null until then.
     */
    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** Queues the log for the sender's thread, which start() created. */
    public synchronized void send(final LogData data) {
        // Each log becomes its own one-entry request; on failure a warning is logged and the log
        // is not sent again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(Collections.singletonList(data));
                } catch (LoggingException e) {
                    ToastLog.w(TAG, "Failed to send log: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the logs at once on the calling thread and returns the collector's result for each.
     */
    List<ApiResult> post(List<LogData> logs) throws LoggingException {
        ApiRequest.Builder builder = ApiRequest.builder(url);
        for (LogData log : logs) {
            Map<String, Object> entry = log.toMap();
            // Put after toMap, so these keys override any free field that has the same name.
            entry.put("projectName", appKey);
            entry.put("projectVersion", projectVersion);
            entry.put("logVersion", apiVersion.name());
            builder.add(entry);
        }
        try {
            LogRequest request = new LogRequest(builder.build());
            ApiDebugLog.d(TAG, "Log request: " + request);
            DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);
            ApiDebugLog.d(TAG, "Log response: " + response.getCode() + " " + response.getBody());
            if (!response.isSuccessful()) {
                // A status failure carries the HTTP message and code under CODE_SERVER_ERROR, for
                // example "Not Found (404)".
                throw new LoggingException(ApiResult.CODE_SERVER_ERROR, response.getMessage() + " (" + response.getCode() + ")");
            }
            LogResponse logResponse = new LogResponse(response.getBody());
            // A response with a success status can still report failure in its body, and the
            // body's own code and message are passed on.
            if (!logResponse.isSuccessful()) {
                throw new LoggingException(logResponse.getResultCode(), logResponse.getResultMessage());
            }
            List<ApiResult> results = logResponse.getResults();
            // An answer without per-log results gives an empty list rather than null.
            return results != null ? results : new ArrayList<ApiResult>();
        } catch (IOException e) {
            // Network errors and unreadable JSON both become LoggingException with different
            // codes, so callers only catch one exception type.
            throw new LoggingException(ApiResult.CODE_NETWORK_ERROR, e.toString());
        } catch (JSONException e) {
            throw new LoggingException(ApiResult.CODE_UNKNOWN_ERROR, e.toString());
        }
    }
}
