/*
 * Builds the launching URL once from the zone and project id, then on each getInfo call sends a
 * plain GET on the calling worker thread and parses the body into a LaunchingInfo. Failures,
 * whether an unsuccessful status, an I/O error or unreadable JSON, are logged as warnings and
 * become a null result rather than an exception.
 */
package com.pridalio.android.launching;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the project's launching answer from the launching server of its zone:
 * GET https://[alpha-|beta-]sdk-launching.cloud.pridalio.com/v1/projects/{projectId}/launching.
 */
public class Launching {
    private static final String TAG = "Launching";
    private static final String HOST = "sdk-launching.cloud.pridalio.com";

    private final String url;

    public Launching(Context context, ServiceZone serviceZone, String projectId) {
        // REAL gets no host prefix; any other zone adds its lowercased name and a dash, so a zone
        // named BETA gives "beta-". Locale.US keeps the lowercasing independent of the device
        // language.
        String prefix = ServiceZone.REAL.equals(serviceZone) ? "" : serviceZone.name().toLowerCase(Locale.US) + "-";
        url = "https://" + prefix + HOST + "/v1/projects/" + projectId + "/launching";
    }

    /** Asks the server each time, so call it from a worker thread. Null on failure. */
    public LaunchingInfo getInfo() {
        Validate.runningOnWorkerThread("Launching#getInfo() method should be called from the worker thread");
        try {
            DefaultHttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(url)
                    .setMethod("GET")
                    .build(), DefaultHttpResponse.class);
            if (response.isSuccessful()) {
                // A successful status whose body is not a JSON object ends in the JSONException
                // branch below.
                return new LaunchingInfo(new JSONObject(response.getBody()));
            }
            ToastLog.w(TAG, "Launching failed: " + response.getCode() + " " + response.getMessage());
        } catch (IOException | JSONException e) {
            ToastLog.w(TAG, "Launching failed: " + e);
        }
        return null;
    }
}
