/*
 * Handles Unity's isDebugMode request by reading ToastSdk's debug flag at the time of the request
 * and returning it under "debug" in an otherwise default reply; the request payload is not read.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * toast://core/isDebugMode: answers the debug mode under "debug".
 */
public class IsDebugModeCoreAction extends UnityAction {
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/isDebugMode");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        return NativeMessage.newBuilder(request)
                .put("debug", ToastSdk.isDebugMode())
                .build();
    }
}
