/*
 * Entry point that Unity calls with a JSON request string and that answers synchronously with a
 * JSON reply string. The first call lazily initializes the core, which registers the actions. Each
 * message is then parsed, its uri looked up in UnityActionRegistry, and either passed to the
 * matching action's onMessage or answered with a NOT_SUPPORTED_URI failure. sendNativeMessage is
 * the separate push path that delivers a message to a Unity object through UnityReflection.
 */
package com.pridalio.android.unity.core;

import android.app.Activity;

import org.json.JSONException;

public class ToastUnity {
    @UnityCallable
    public static String unityMessage(String unityMsg) {
        UnityLog.d(TAG, "Unity message: " + unityMsg);

        // Initialization must run before the lookup below because the core actions are registered
        // only there; the flag is set after it returns.
        if (!isInitialized()) {
            initialize();
        }

        String nativeMessage = null;

        try {
            UnityMessage rq = new UnityMessage(unityMsg);

            String uri = rq.getUri();
            UnityAction action = UnityActionRegistry.getAction(uri);

            // Example: a request whose uri matches no registered action gets isSuccessful false,
            // the NOT_SUPPORTED_URI code and the message "<uri> action not found", echoing the
            // request's transactionId.
            if (action == null) {
                UnityLog.e(TAG, "Not supported uri: " + uri);

                final NativeMessage nm = NativeMessage
                        .newBuilder(uri, rq.getTransactionId())
                        .setSuccess(false)
                        .setResultCode(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode())
                        .setResultMessage(uri + " action not found")
                        .build();
                nativeMessage = nm.toString();
            } else {
                nativeMessage = action.onMessage(rq);
            }
        } catch (JSONException e) {
            UnityLog.e(TAG, e.getMessage(), e);
        }

        return nativeMessage;
    }

    // ================================================================================
    // Private Methods
    // ================================================================================

    private static Activity getUnityActivity() {
        return UnityReflection.getUnityActivity();
    }

    // ================================================================================
    // NativeMessage
    // ================================================================================

    public static void sendNativeMessage(String objectName, String methodName, NativeMessage msg) {
        UnityLog.d(TAG, "Native message: " + msg.toString());
        UnityReflection.sendMessage(objectName, methodName, msg.toString());
    }

    // ================================================================================
    // Initialize
    // ================================================================================

    private static void initialize() {
        ToastUnityCore.initialize(getUnityActivity());
        sIsInitialized = true;
    }

    private static boolean isInitialized() {
        return sIsInitialized;
    }

    // ================================================================================
    // Members
    // ================================================================================

    private static boolean sIsInitialized = false;
    private static final String TAG = "ToastUnity";
}
