/*
 * Callback that delivers a result string to Unity by calling a method on a named Unity object
 * through UnityReflection.sendMessage.
 */
package com.pridalio.android.unity.core;

public class UnitySendMessageCallback implements UnityCallback {
    /**
     * Targets the default object UnityToastSDKPlugin, so only the method name varies.
     */
    public UnitySendMessageCallback(String methodName) {
        this(DEFAULT_OBJECT_NAME, methodName);
    }

    public UnitySendMessageCallback(String objectName, String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    @Override
    public void onCallback(String result) {
        // Delivery errors are logged inside UnityReflection and not reported back.
        UnityReflection.sendMessage(mObjectName, mMethodName, result);
    }

    // ================================================================================
    // Members
    // ================================================================================

    private String mObjectName;
    private String mMethodName;
    private static final String DEFAULT_OBJECT_NAME = "UnityToastSDKPlugin";
    private static final String TAG = UnitySendMessageCallback.class.getSimpleName();
}
