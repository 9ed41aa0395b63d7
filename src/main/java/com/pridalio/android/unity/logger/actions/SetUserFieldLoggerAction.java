package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 사용자 정의 필드 설정 위한 UnityAction 구현 클래스.
 * <p>
 * 전송 받은 Payload값(String key, String value)을 ToastLogger.setUserField 메서드를 활용해서 사용자 정의 필드로 설정한다.
 */
public class SetUserFieldLoggerAction extends UnityAction {

    private static final String TAG = "ToastUnityLogger.SetUserFieldAction";
    private static final String USER_FIELD_KEY = "key";
    private static final String USER_FIELD_VALUE = "value";

    private static final ToastUnityUri ACTION_URI =
            ToastUnityUri.parse("toast://logger/setUserField");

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
     * 전달 받은 값으로 ToastLogger.setUserField 메서드를 호출한다.
     * @param request Unity로 부터 수신 받은 ToastUnityRequest 객체
     * @return Unity 쪽으로 전달할 NativeMessage 객체
     */
    @Override
    protected NativeMessage action(final ToastUnityRequest request) {
        // error check
        final JSONObject payload = request.getPayload();

        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // No ValidatePayload check is made here. A missing key or value becomes an empty string
        // through optString and is caught by the isEmpty checks below. A numeric value such as 5
        // arrives as "5".
        final String key = payload.optString(USER_FIELD_KEY);
        final String value = payload.optString(USER_FIELD_VALUE);

        // The key is checked before the value, so a request missing both reports only the key.
        if (TextUtils.isEmpty(key)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("setUserField must have \"%s\" parameter", USER_FIELD_KEY))
                    .build();
        }

        if (TextUtils.isEmpty(value)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("setUserField must have \"%s\" parameter", USER_FIELD_VALUE))
                    .build();
        }

        // The field is set on the global ToastLogger, not on an instance logger.
        ToastLogger.setUserField(key, value);
        return NativeMessage.newBuilder(this)
                .build();
    }
}
