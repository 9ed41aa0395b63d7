package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Unity Logger Plugin의 ToastLogger.setLoggerListener 메서드 호출을 위한 UnityAction 구현 클래스.
 * <p>
 * 전송 받은 Payload값으로 만든 ListenerMethods를 활용해서 ToastLogger.setLoggerListener 메서드를 호출한다.
 */
public class SetLoggerListenerLoggerAction extends UnityAction {

    private static final String TAG = SetLoggerListenerLoggerAction.class.getSimpleName();

    @Override
    protected ToastUnityUri getUri() {
        // Unlike the other actions, the URI is parsed again on every call instead of being held in
        // a static field.
        return ToastUnityUri.parse("toast://logger/setLoggerListener");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NativeMessage action(final ToastUnityRequest request) {
        JSONObject payload = request.getPayload();

        // check payload
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        UnityLoggerListener.ListenerMethods listenerMethods;
        try {
            // The constructor reads the method names from the payload and throws JSONException
            // when they cannot be read, which the catch turns into an error reply.
            listenerMethods = new UnityLoggerListener.ListenerMethods(payload);
        } catch (JSONException e) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Logger.SetLoggerListener must have method names of listener")
                    .build();
        }

        // The listener receives this action along with the parsed methods, so the action's
        // lifetime is tied to the registered listener.
        UnityLoggerListener loggerListener = new UnityLoggerListener(this, listenerMethods);
        ToastLogger.setLoggerListener(loggerListener);

        return NativeMessage.newBuilder(this).build();
    }
}
