/*
 * Handles Unity's setDebugMode request: once CoreActions confirms that the payload has a "debug"
 * entry, it passes that value to ToastSdk.setDebugMode and answers with a default reply.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * toast://core/setDebugMode with {"debug": true|false}.
 */
public class SetDebugModeCoreAction extends UnityAction {
    private static final String DEBUG_KEY = "debug";
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setDebugMode");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        NativeMessage invalid = CoreActions.checkPayload(request, DEBUG_KEY);
        if (invalid != null) {
            return invalid;
        }
        // optBoolean accepts true, false or the strings "true" and "false"; any other value, such
        // as a number, becomes false rather than an error.
        ToastSdk.setDebugMode(request.getPayload().optBoolean(DEBUG_KEY));
        return NativeMessage.newBuilder(request).build();
    }
}
