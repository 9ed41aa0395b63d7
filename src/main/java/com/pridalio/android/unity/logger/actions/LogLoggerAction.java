package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.util.Json;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 로깅을 위한 UnityAction 구현 클래스.
 * <p>
 * 전송 받은 Payload값('level', 'message')을 ToastLogger.log 메서드를 활용해서 로깅한다.
 */
public class LogLoggerAction extends UnityAction {

    private static final String TAG = "ToastUnityLogger.LogAction";
    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    private static final ToastUnityUri ACTION_URI =
            ToastUnityUri.parse("toast://logger/log");

    /**
     * UnityAction 클래스에서 Override한 메서드. 처리하려는 Action의 URI를 지정한다.
     * @return ACTION_URI
     */
    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    /**
     * UnityAction 클래스에서 Override한 메서드. ToastUnityRequest 객체를 인자로 받고 Unity 쪽으로 전달 할 NativeMessage를 반환한다.
     * 전달 받은 값으로 ToastLogger.log 메서드를 호출한다.
     * @param request Unity로 부터 수신 받은 ToastUnityRequest 객체
     * @return Unity 쪽으로 전달할 NativeMessage 객체
     */
    @Override
    protected NativeMessage action(final ToastUnityRequest request) {
        // error check
        final JSONObject payload = request.getPayload();

        UnityLog.d(TAG, "payload: " + payload);

        // check payload
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Both level and message must be present; userFields is checked separately because it is
        // optional.
        if (!ValidatePayload.hasParameters(payload, LEVEL_KEY, MESSAGE_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("Log must have %s, %s parameters", LEVEL_KEY, MESSAGE_KEY))
                    .build();
        }

        final String level = payload.optString(LEVEL_KEY);
        final String logMessage = payload.optString(MESSAGE_KEY);
        // userFields는 선택적 파라미터
        Map<String, Object> userFields = null;

        JSONObject userFieldsPayload = payload.optJSONObject(USER_FIELDS_KEY);
        if (userFieldsPayload != null) {
            // A conversion failure is only written to UnityLog; userFields stays null and the
            // entry is still logged without user fields.
            try {
                userFields = new Json(userFieldsPayload).toMap();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }

        final LogLevel logLevel;
        try {
            // Upper-casing with Locale.ROOT lets "error" match ERROR on any device locale. Unlike
            // the instance action, there is no default level here: an unknown name throws
            // IllegalArgumentException.
            logLevel = LogLevel.valueOf(level.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // The rejected level is echoed in the message exactly as received, before
            // upper-casing.
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Invalid log level: " + level)
                    .build();
        }
        log(logLevel, logMessage, userFields);
        // success response
        return NativeMessage.newBuilder(this)
                .build();
    }

    private static void log(LogLevel logLevel, final String logMessage, Map<String, Object> userFields) {
        // Every entry from this action gets the log type "NORMAL".
        LogEntry logEntry = LogEntry.newBuilder()
                .setLogLevel(logLevel)
                .setLogType("NORMAL")
                .setLogMessage(logMessage)
                .build();

        // Null userFields, from absence or a failed conversion, means no user fields are attached.
        if (userFields != null) {
            logEntry.setUserFields(userFields);
        }

        ToastLogger.log(logEntry);
    }
}
