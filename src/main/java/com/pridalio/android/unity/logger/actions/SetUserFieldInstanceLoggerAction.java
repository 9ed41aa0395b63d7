package com.pridalio.android.unity.logger.actions;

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

import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 인스턴스 로거 사용자 정의 필드 설정 위한 UnityAction 구현 클래스.
 * <p>
 * 전송 받은 Payload값(String key, String value)을 projectKey에 해당하는 Logger의 setUserField 메서드로 설정한다.
 */
public class SetUserFieldInstanceLoggerAction extends UnityAction {

    private static final String TAG = SetUserFieldInstanceLoggerAction.class.getSimpleName();
    private static final String KEY_KEY = "key";
    private static final String VALUE_KEY = "value";

    private static final ToastUnityUri ACTION_URI =
        ToastUnityUri.parse("toast://logger/{projectKey}/setUserField");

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
        JSONObject payload = request.getPayload();

        UnityLog.d(TAG, "payload: " + payload);

        // check payload
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // This checks only that both keys are present; unlike the shared-logger setUserField
        // action, empty strings are not rejected here.
        if (!ValidatePayload.hasParameters(payload, KEY_KEY, VALUE_KEY)) {
            String errorMessage = String.format("InstanceLogger.SetUserField must have %s, %s parameters",
                KEY_KEY, VALUE_KEY);
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(errorMessage)
                    .build();
        }

        // The project key is read from the {projectKey} path segment, not from the payload.
        final String projectKey = request.getPathVariable("projectKey");
        final Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);

        if (logger == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        String key = payload.optString(KEY_KEY);
        // optString converts non-string JSON values, so a value of 3 is set as the string "3".
        String value = payload.optString(VALUE_KEY);
        logger.setUserField(key, value);

        return NativeMessage.newBuilder(request)
                .build();
    }
}
