/*
 * Handles Unity's initialize request by passing the current Unity activity to ToastSdk.initialize
 * and answering with a default reply.
 */
package com.pridalio.android.unity.core.actions;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * toast://core/initialize: initializes the SDK with the Unity activity; no payload.
 */
public class InitializeCoreAction extends UnityAction {
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/initialize");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        Activity activity = getUnityActivity();
        // The activity comes from UnityReflection and may be null; in that case the SDK is not
        // initialized and the reply carries PLUGIN_INTERNAL_ERROR.
        if (activity == null) {
            return CoreActions.internalError(request, "UnityActivity is null");
        }
        ToastSdk.initialize(activity);
        return NativeMessage.newBuilder(request).build();
    }
}
