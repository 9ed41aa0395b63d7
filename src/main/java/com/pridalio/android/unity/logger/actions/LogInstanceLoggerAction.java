package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.InstanceLoggerManager;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 인스턴스 로거 로깅을 위한 UnityAction 구현 클래스.
 * <p>
 * 전송 받은 Payload값('level', 'message')을 projectKey에 해당하는 Logger의 log 메서드로 로깅한다.
 */
public class LogInstanceLoggerAction extends UnityAction {

    private static final String TAG = LogInstanceLoggerAction.class.getSimpleName();
    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    /**
     * The {projectKey} path segment is read back through request.getPathVariable("projectKey") to
     * find the logger.
     */
    private static final ToastUnityUri ACTION_URI =
        ToastUnityUri.parse("toast://logger/{projectKey}/log");

    /**
     * UnityAction 클래스에서 Override한 메서드. 처리하려는 Action의 URI를 지정한다.
     * @return ACTION_URI
     */
    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        final JSONObject payload = request.getPayload();

        UnityLog.d(TAG, "payload: " + payload);

        // check payload
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Both keys are required, and the error message names both even when only one is missing.
        if (!(ValidatePayload.hasParameters(payload, LEVEL_KEY)
              && ValidatePayload.hasParameters(payload, MESSAGE_KEY))) {
            String errorMessage = String.format("InstanceLogger.Log must have %s, %s parameters",
                LEVEL_KEY, MESSAGE_KEY);
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(errorMessage)
                    .build();
        }

        // The key comes from the URI path, not the payload, so the payload needs no projectKey
        // entry.
        final String projectKey = request.getPathVariable("projectKey");
        final Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);

        // A null logger means no instance logger was created under this key, reported with the
        // plugin-specific NOT_INITIALIZE code.
        if (logger == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        final String level = payload.optString(LEVEL_KEY);
        final String logMessage = payload.optString(MESSAGE_KEY);
        // toMap returns null when userFields is absent or not a JSON object, which is what the
        // null check before setUserFields relies on.
        final Map<String, Object> userFields = toMap(payload.optJSONObject(USER_FIELDS_KEY));

        UnityLog.d(TAG, String.format("Level:%s,Message:%s,UserFields:%s", level, logMessage, userFields));

        // The level is upper-cased with Locale.ROOT so that, for example, "warn" becomes "WARN"
        // whatever the device locale; DEBUG is passed as the default argument to toLevel.
        LogEntry.Builder logEntryBuilder = LogEntry.newBuilder()
                .setLogLevel(LogLevel.toLevel(level.toUpperCase(Locale.ROOT), LogLevel.DEBUG))
                .setLogMessage(logMessage);

        if (userFields != null) {
            logEntryBuilder.setUserFields(userFields);
        }

        logger.log(logEntryBuilder.build());

        // success response
        return NativeMessage.newBuilder(request)
                .build();
    }

    /**
     * Flattens a JSON object into a map of string values, keeping only non-empty keys, e.g.
     * {"stage":3,"":"x"} gives {"stage":"3"}.
     */
    private Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();

        // Null input yields a null map rather than an empty one, so callers can skip setUserFields
        // entirely.
        if (json == null) {
            map = null;
        } else {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    // optString turns numbers, booleans and nested objects into their string form,
                    // so every stored value is a String.
                    String value = json.optString(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        }
        return map;
    }
}
