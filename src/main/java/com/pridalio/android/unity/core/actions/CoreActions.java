/*
 * Builds the failure replies that the core actions share: a payload check that answers
 * INVALID_PARAMETER, and an internal-error reply with PLUGIN_INTERNAL_ERROR. Both set success to
 * false and carry a readable message.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.ValidatePayload;

import org.json.JSONObject;

/**
 * The replies that the core actions share.
 */
final class CoreActions {
    private CoreActions() {
    }

    /**
     * INVALID_PARAMETER when the request has no payload or the payload lacks the key; else null.
     */
    static NativeMessage checkPayload(ToastUnityRequest request, String key) {
        JSONObject payload = request.getPayload();
        // A null return means the payload passed and the caller goes on; any reply returned is
        // meant to be sent back unchanged.
        if (payload != null && ValidatePayload.hasParameters(payload, key)) {
            return null;
        }
        String message = payload == null ? "Payload does not exist in received message"
                : String.format("%s must have \"%s\" parameter", request.getRequestUri(), key);
        return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                .setResultMessage(message)
                .build();
    }

    static NativeMessage internalError(ToastUnityRequest request, String message) {
        return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                .setResultMessage(message)
                .build();
    }
}
