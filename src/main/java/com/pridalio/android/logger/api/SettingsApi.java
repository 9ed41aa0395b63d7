/*
 * Fetches logging settings over HTTP. The zone-based overload resolves a URL through SettingsUrls
 * and hands it to the URL overload. That overload runs a worker-thread check, sends a GET through
 * HttpClient, logs the request and response through SettingsDebugLog, and returns the parsed
 * LogSettings. A bad URL, an I/O or JSON error, or an unsuccessful response is each rethrown as
 * SettingsException.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

public class SettingsApi {

    private static final String TAG = "SettingsApi";

    public static LogSettings fetchSettings(
            ApiVersion apiVersion, ServiceZone serviceZone, String appKey
    ) throws SettingsException {
        final URL settingsUrl;
        try {
            settingsUrl = SettingsUrls.getSettingsUrl(apiVersion, serviceZone, appKey);
        } catch (MalformedURLException e) {
            // Wrapping the error keeps SettingsException as the only checked exception callers
            // must handle.
            throw new SettingsException(e.toString(), e);
        }

        return fetchSettings(settingsUrl);
    }

    public static LogSettings fetchSettings(URL url) throws SettingsException {
        // This check comes before the request is built and before any network access.
        Validate.runningOnWorkerThread(
                SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread"
        );

        try {
            SettingsRequest request = new SettingsRequest(url);
            SettingsDebugLog.d(TAG, "Settings request: " + request);

            SettingsResponse response = execute(request);
            SettingsDebugLog.d(TAG, "Settings response: " + response);

            if (!response.isSuccessful()) {
                // The text is the message followed by the code in parentheses, e.g. "Not Found
                // (404)".
                String message = String.format(Locale.getDefault(),
                        "%s (%d)", response.getMessage(), response.getCode());
                throw new SettingsException(message);
            }

            return response.getSettings();
        } catch (IOException | JSONException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    private static SettingsResponse execute(SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }

}
