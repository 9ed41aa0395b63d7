/*
 * Collects one flat JSON object of string fields describing an SDK operation, for subclasses to
 * fill and label. The constructor first writes the fields every entry shares: project, log version
 * and source, log type, OS, carrier, country, language, device, app and key. Subclasses then add
 * their own fields through putField, which every write passes through, and supply the success and
 * fail texts that setFailureBody turns into the body.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuditLog {

    private static final String PROJECT_NAME = "zpNyAbg8k33TPAIC";
    private static final String PROJECT_VERSION = "1.7.0";

    private static final String LOG_VERSION = "v2";
    private static final String LOG_SOURCE = "push-sdk";
    private static final String OS_NAME = "Android";

    /**
     * Package-visible so code in this package can read the built entry; every writer in the shown
     * code goes through putField.
     */
    JSONObject payload = new JSONObject();

    /**
     * Device token and user id are optional and leave no key when null, while the other values are
     * added only if non-null because putField drops nulls.
     */
    protected AuditLog(Context context, String deviceToken, String appKey,
                       String userId, AuditLogType logType) {
        putField("projectName", PROJECT_NAME);
        putField("projectVersion", PROJECT_VERSION);
        putField("logVersion", LOG_VERSION);
        putField("logSource", LOG_SOURCE);
        putField("logType", logType.toString());
        putField("os", OS_NAME);
        putField("osVersion", Build.VERSION.RELEASE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the carrier is written as an empty string rather than left
        // out.
        putField("carrier", telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName());
        putField("countryCode", DeviceUtils.getCountryCode(context));
        putField("languageCode", Locale.getDefault().getLanguage());
        putField("deviceModel", Build.MODEL);
        putField("deviceId", DeviceUtils.getDeviceId(context));
        if (deviceToken != null) {
            putField("deviceToken", deviceToken);
        }
        putField("appId", context.getPackageName());
        putField("appKey", appKey);
        if (userId != null) {
            putField("userId", userId);
        }
    }

    private JSONObject getPayload() {
        return payload;
    }

    /**
     * Uses the subclass text, so a PushQueryLog gets body "[Fail] Failed to query to push server";
     * a null message leaves body unset.
     */
    final void setFailureBody() {
        String failMessage = getFailMessage();

        if (failMessage != null) {
            putField("body", String.format("[Fail] %s", failMessage));
        }
    }

    final void setLogLevel(AuditLogLevel level) {
        putField("logLevel", level.toString());
    }

    public final void setErrorMessage(String errorMessage) {
        putField("errorMessage", errorMessage);
    }

    /**
     * A null value does not remove the key, so any earlier value for that key stays in place.
     */
    protected final void putField(String key, String value) {
        putIfNotNull(payload, key, value);
    }

    // Null keys or values are skipped silently.
    private static JSONObject putIfNotNull(JSONObject object, String key, String value) {
        // A null object, key or value returns the object unchanged without logging.
        if (object == null || key == null || value == null) {
            return object;
        }

        try {
            // put replaces an existing value for the same key, so later calls win.
            object.put(key, value);
        } catch (JSONException e) {
            Logger2.logException("Fail to put elements to JSON", e);
        }

        return object;
    }

    private void setProjectName(String projectName) {
        putField("projectName", null);
        putField("projectName", projectName);
    }

    private void setSuccessBody(String event) {
        putField("body", String.format("[Success] %s", event));
    }

    private void setFailBody(String event) {
        putField("body", String.format("[Fail] %s", event));
    }

    /**
     * Each subclass returns a fixed or event-based text used to label the entry.
     */
    protected abstract String getSuccessMessage();

    protected abstract String getFailMessage();
}
