/*
 * Handles Unity's setUserId request: once the payload holds "userId" and the SDK is initialized,
 * it sets the SDK's user id from that value and answers with a default reply.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

/**
 * toast://core/setUserId with {"userId"}: a JSON null clears the user id. Needs the SDK
 * initialized.
 */
public class SetUserIdCoreAction extends UnityAction {
    private static final String USER_ID_KEY = "userId";
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setUserId");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        NativeMessage invalid = CoreActions.checkPayload(request, USER_ID_KEY);
        if (invalid != null) {
            return invalid;
        }
        if (!ToastSdk.isInitialized()) {
            return CoreActions.internalError(request, "ToastSdk is not initialized");
        }
        JSONObject payload = request.getPayload();
        // isNull is true for an explicit JSON null, which clears the id; any other value goes
        // through optString, so a number 42 is set as "42".
        ToastSdk.setUserId(payload.isNull(USER_ID_KEY) ? null : payload.optString(USER_ID_KEY));
        return NativeMessage.newBuilder(request).build();
    }
}
