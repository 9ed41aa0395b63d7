package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 초기화를 위한 UnityAction 구현 클래스.
 * <p>
 * 초기화 시 전송 받은 Payload값('projectKey', 'serviceZone', 'enableCrashReporter')을
 * ToastLoggerConfiguration.Builder 객체를 통해 ToastLogger.initialize 메서드를 호출한다.
 */
public class InitializeLoggerAction extends UnityAction {

    private static final String TAG = "ToastUnityLogger.InitializeAction";

    private static final ToastUnityUri ACTION_URI =
            ToastUnityUri.parse("toast://logger/initialize");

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
     * 전달 받은 값으로 ToastLogger.initialize 메서드를 호출한다.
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

        // No ValidatePayload check is made here. optString turns a missing key into an empty
        // string, and the isEmpty check below rejects that.
        final String projectKey = payload.optString("projectKey");
        // A missing serviceZone becomes an empty string and is passed to toServiceZone with REAL
        // as the default.
        final String serviceZone = payload.optString("serviceZone");
        // optBoolean yields false when the key is missing or not a boolean, so crash reporting
        // stays off unless it is requested explicitly.
        final boolean enableCrashReporter = payload.optBoolean("enableCrashReporter");

        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Project key does not exist.")
                    .build();
        }

        // The success reply is built only after initialize returns. Any exception thrown by
        // ToastLogger.initialize propagates out of this action.
        this.initialize(projectKey, ServiceZone.toServiceZone(serviceZone, ServiceZone.REAL), enableCrashReporter);

        // success response
        return NativeMessage.newBuilder(this)
                .build();
    }

    private void initialize(final String projectKey, final ServiceZone serviceZone, final boolean enableCrashReporter) {
        final ToastLoggerConfiguration configuration = ToastLoggerConfiguration.newBuilder()
                .setProjectKey(projectKey)
                .setServiceZone(serviceZone)
                .setEnabledCrashReporter(enableCrashReporter)
                .build();
        ToastLogger.initialize(configuration);
    }
}
