/*
 * Performs the one-time native setup that ToastUnity triggers on the first Unity message. It
 * registers the core actions so UnityActionRegistry can resolve their URIs, reports the Unity
 * activity to ActivityLifecycleTracker as started, and then invokes a static initialize method on
 * a logger class looked up by name at run time.
 */
package com.pridalio.android.unity.core;

import android.app.Activity;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.unity.core.actions.GetUserIdCoreAction;
import com.pridalio.android.unity.core.actions.InitializeCoreAction;
import com.pridalio.android.unity.core.actions.IsDebugModeCoreAction;
import com.pridalio.android.unity.core.actions.SetDebugModeCoreAction;
import com.pridalio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.pridalio.android.unity.core.actions.SetUserIdCoreAction;
import com.pridalio.android.util.Reflect;

class ToastUnityCore {
    private static final String TOAST_UNITY_LOGGER_CLASS = "com.pridalio.android.unity.logger.ToastUnityLogger";

    /**
     * 코어초기화.
     * @param activity Unity Activity Instance.
     */
    static void initialize(Activity activity) {
        // 코어 액션 등록
        UnityActionRegistry.registerAction(new InitializeCoreAction());
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        // The activity used below comes from UnityReflection and is forwarded as is, including
        // null when it could not be read.
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        // Activity LifecycleTracker 등록
        ActivityLifecycleTracker.onActivityStarted(activity);

        // ToastUnityLogger 초기화
        initialize(TOAST_UNITY_LOGGER_CLASS);
    }

    // ================================================================================
    // Private Methods
    // ================================================================================

    private static void initialize(String className) {
        // Any exception from the reflective call is logged and swallowed, so core initialization
        // completes even when the logger class cannot be invoked.
        try {
            Reflect.invokeStatic(className, "initialize");
        } catch (Exception e) {
            UnityLog.e(TAG, e.getMessage(), e);
        }
    }

    private static final String TAG = ToastUnityCore.class.getSimpleName();
}
