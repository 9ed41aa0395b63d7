package com.pridalio.android.unity.logger.actions;

import android.app.Activity;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.InstanceLoggerManager;
import com.pridalio.android.unity.logger.InstanceLoggerSettingsSelector;

import org.json.JSONObject;

public class InitializeInstanceLoggerAction extends UnityAction {

    private static final String TAG = InitializeInstanceLoggerAction.class.getSimpleName();
    private static final String PROJECT_KEY_KEY = "projectKey";
    private static final String SETTING_KEY = "setting";
    private static final String SERVICE_ZONE_KEY = "serviceZone";

    /**
     * The {projectKey} segment is a path variable, but this action reads the key from the payload
     * body instead.
     */
    private static final ToastUnityUri ACTION_URI =
        ToastUnityUri.parse("toast://logger/{projectKey}/initialize");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NativeMessage action(final ToastUnityRequest request) {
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

        // The three checks are joined with &&, so evaluation stops at the first missing key, while
        // the error message always lists all three names.
        if (!(ValidatePayload.hasParameters(payload, PROJECT_KEY_KEY)
              && ValidatePayload.hasParameters(payload, SERVICE_ZONE_KEY)
              && ValidatePayload.hasParameters(payload, SETTING_KEY))) {
            String errorMessage = String.format("InstanceLogger.Initialize must have %s, %s, %s parameters",
                PROJECT_KEY_KEY, SETTING_KEY, SERVICE_ZONE_KEY);
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(errorMessage)
                    .build();
        }

        // Logger creation receives this Activity, so a null Activity ends the request with
        // PLUGIN_INTERNAL_ERROR rather than INVALID_PARAMETER.
        Activity activity = getUnityActivity();

        if (activity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        final String projectKey = payload.optString(PROJECT_KEY_KEY);
        // The setting string is only a name; InstanceLoggerSettingsSelector maps it to the
        // LoggerSettings object handed to createLogger.
        final LoggerSettings settings = InstanceLoggerSettingsSelector.getSettings(payload.optString(SETTING_KEY));
        // ServiceZone.REAL is passed as the default argument for the zone lookup.
        final ServiceZone serviceZone = ServiceZone.toServiceZone(payload.optString(SERVICE_ZONE_KEY), ServiceZone.REAL);

        // Only this boolean tells success from failure; no exception handling surrounds the call.
        boolean result = InstanceLoggerManager.getInstance().createLogger(activity, projectKey, settings, serviceZone);
        NativeMessage nativeMessage;
        if (result) {
            nativeMessage = NativeMessage.newBuilder(request)
                    .build();
        } else {
            nativeMessage = NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("Fail to create instance logger")
                    .build();
        }

        return nativeMessage;
    }
}
