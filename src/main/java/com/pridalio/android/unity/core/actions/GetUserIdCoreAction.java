/*
 * Handles Unity's getUserId request by reading the SDK's current user id on each call and putting
 * it into an otherwise default reply; the request payload is not read.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * toast://core/getUserId: answers the user id under "userId" (left out while none is set).
 */
public class GetUserIdCoreAction extends UnityAction {
    /**
     * Parsed once per class; the registry matches incoming request URIs against it.
     */
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/getUserId");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        return NativeMessage.newBuilder(request)
                .put("userId", ToastSdk.getUserId())
                .build();
    }
}
