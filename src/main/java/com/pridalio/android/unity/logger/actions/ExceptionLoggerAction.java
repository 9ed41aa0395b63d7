package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.crash.ExceptionLog;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 예외정보 전송을 위한 UnityAction 구현 클래스.
 * <p>
 * 전달 받은 예외정보를 ToastLogger를 활용해서 전송한다.
 */
public class ExceptionLoggerAction extends UnityAction {

    /**
     * The key names below must match the field names in the JSON payload sent from Unity. dmpData
     * is spelled as the sender spells it.
     */
    private static final String TAG = ExceptionLoggerAction.class.getSimpleName();
    private static final String LOG_TYPE_KEY = "logType";
    private static final String LEVEL_KEY = "logLevel";
    private static final String MESSAGE_KEY = "message";
    private static final String DUMP_DATA_KEY = "dmpData";
    private static final String USER_FIELDS_KEY = "userFields";

    private static final ToastUnityUri ACTION_URI =
            ToastUnityUri.parse("toast://logger/exception");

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
     * 전달 받은 예외정보를 ToastLogger.report 메서드로 전송한다.
     * @param request Unity로 부터 수신 받은 ToastUnityRequest 객체
     * @return Unity 쪽으로 전달할 NativeMessage 객체
     */
    @Override
    protected final NativeMessage action(ToastUnityRequest request) {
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

        // hasParameters is called with all four keys. A request missing any of them is rejected
        // before anything is reported. userFields is optional and not listed.
        if (!ValidatePayload.hasParameters(payload, LEVEL_KEY, LOG_TYPE_KEY, MESSAGE_KEY, DUMP_DATA_KEY)) {
            // The full payload is added to the error message, indented four spaces, so the caller
            // can see which key was absent.
            String msg = String.format("Exception doesn't receive all parameters.\n%s", jsonToString(payload, 4));
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(msg)
                    .build();
        }

        // optString returns an empty string for a missing or null value. The next check therefore
        // catches dump data that is present but empty.
        final String dumpData = payload.optString(DUMP_DATA_KEY);

        if (TextUtils.isEmpty(dumpData)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("DumpData cannot be null or empty.")
                    .build();
        }

        // userFields는 선택적 파라미터
        Map<String, Object> userFields = null;

        // userFields is optional. If it is absent or is not a JSON object, the report is sent
        // without user fields.
        final JSONObject userFieldsPayload = payload.optJSONObject(USER_FIELDS_KEY);
        if (userFieldsPayload != null) {
            try {
                userFields = new Json(userFieldsPayload).toMap();
            } catch (JSONException e) {
                // A conversion failure is only logged. The report still goes out, with userFields
                // left null.
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }

        // NONE is given as the default level here, whereas the instance log action gives DEBUG.
        // The transaction id comes from this action, not from the payload.
        report(payload.optString(LOG_TYPE_KEY),
               LogLevel.toLevel(payload.optString(LEVEL_KEY), LogLevel.NONE),
               payload.optString(MESSAGE_KEY),
               dumpData,
               getTransactionId(),
               userFields);

        // return success response
        return NativeMessage.newBuilder(this)
                .build();
    }

    /**
     * 넘어온 예외정보를 ToastLogger.report를 통해 전송한다.
     * @param logType 로그 타입
     * @param logLevel 로그 level
     * @param logMessage 표시할 에러 메시지
     * @param dumpData 예외정보가 찍힌 백트레이스 데이터
     * @param transactionId transactionId
     * @param userFields 사용자 정의 필드
     */
    private static void report(String logType, LogLevel logLevel, String logMessage, String dumpData, String transactionId, Map<String, Object> userFields) {
        // Style "unity-cs" and symbol "none" are fixed for every report from this action. Only the
        // other fields vary with the payload.
        ExceptionLog exceptionLog = new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setLogMessage(logMessage)
                .setStyle("unity-cs")
                .setSymbol("none")
                .setDumpData(dumpData)
                .setUserField(userFields)
                .setTransactionId(transactionId)
                .build();
        ToastLogger.report(exceptionLog);
    }

    /**
     * Builds the error message text. If indented output throws, it falls back to the compact
     * one-line form, so building the message never throws.
     */
    private String jsonToString(JSONObject obj, int indentSpaces) {
        String str;
        try {
            str = obj.toString(indentSpaces);
        } catch (JSONException e) {
            str = obj.toString();
        }

        return str;
    }
}
