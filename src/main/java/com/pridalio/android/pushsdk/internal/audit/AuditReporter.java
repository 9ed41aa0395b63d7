/*
 * Marks a failed request's audit log as a failure at ERROR level, wraps its payload in a
 * one-element JSON array and posts it asynchronously to the V2 log URL of the REAL zone, with a
 * 20-second timeout. The outcome is only logged; nothing is retried or returned to the caller. The
 * passed log is modified before sending.
 */
package com.pridalio.android.pushsdk.internal.audit;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.LogApiUrls;
import com.pridalio.android.pushsdk.http.HttpResponse2;
import com.pridalio.android.pushsdk.http.PushRequest;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the audit log of a failed request to the log collector (a list of one log), marked as a
 * failure.
 */
public final class AuditReporter {
    private static final double TIMEOUT_SECONDS = 20;

    private AuditReporter() {
    }

    public static void report(AuditLog log) {
        log.setFailureBody();
        log.setLogLevel(AuditLogLevel.ERROR);
        final String url;
        try {
            // If the URL cannot be built, the report is dropped after a log line.
            url = LogApiUrls.getLogUrl(ApiVersion.V2, ServiceZone.REAL).toString();
        } catch (Exception e) {
            Logger2.logException("audit,invalid url", e);
            return;
        }
        new PushRequest(url, TimeUnit.SECONDS, TIMEOUT_SECONDS).sendAsyncWithBody(new JSONArray().put(log.payload), new ResponseListener() {
            @Override
            public void onResponse(HttpResponse2.ResponseHeader header, JSONObject body) {
                Logger2.logDebug("audit,sent=" + header);
            }

            @Override
            public void onFailure(int code, Throwable error) {
                Logger2.logException("audit,fail to send", error);
            }
        });
    }
}
