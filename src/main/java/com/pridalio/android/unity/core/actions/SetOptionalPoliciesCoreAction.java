/*
 * Handles Unity's setOptionalPolicies request. It checks that the payload has the key, refuses
 * with PLUGIN_INTERNAL_ERROR while the SDK is not initialized, then copies the JSON array into a
 * list of strings for ToastSdk.setOptionalPolicies.
 */
package com.pridalio.android.unity.core.actions;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * toast://core/setOptionalPolicies with {"optionalPolicies": ["appDetail", ...]}. Needs the SDK
 * initialized.
 */
public class SetOptionalPoliciesCoreAction extends UnityAction {
    private static final String OPTIONAL_POLICIES_KEY = "optionalPolicies";
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/setOptionalPolicies");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        NativeMessage invalid = CoreActions.checkPayload(request, OPTIONAL_POLICIES_KEY);
        if (invalid != null) {
            return invalid;
        }
        // The payload is checked first, so a request without the key gets INVALID_PARAMETER even
        // before initialization.
        if (!ToastSdk.isInitialized()) {
            return CoreActions.internalError(request, "ToastSdk is not initialized");
        }
        // A value that is not an array gives null here, and an empty list is set; a non-string
        // item becomes its string form, e.g. 3 gives "3".
        JSONArray array = request.getPayload().optJSONArray(OPTIONAL_POLICIES_KEY);
        List<String> policies = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            policies.add(array.optString(i));
        }
        ToastSdk.setOptionalPolicies(policies);
        return NativeMessage.newBuilder(request).build();
    }
}
