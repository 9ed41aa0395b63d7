/*
 * Reaches the Unity player class by name through reflection, so this code compiles and loads
 * without Unity's classes. sendMessage calls the player's static UnitySendMessage with object
 * name, method name and message, and getUnityActivity reads its static currentActivity field. Both
 * catch every exception and only log it at debug level, so callers get no error signal: a failed
 * send is silently dropped and the activity comes back null.
 */
package com.pridalio.android.unity.core;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unity 와 통신하기 위해 리플렉션을 이용할 클래스.
 */
class UnityReflection {
    static void sendMessage(String objectName, String methodName, String message) {
        try {
            Class<?> playerClass = getUnityPlayer();
            Method sendMessageMethod = playerClass.getMethod(UNITY_SEND_MESSAGE_METHOD_NAME, String.class, String.class, String.class);
            // The method is static, so Method.invoke ignores the target argument.
            sendMessageMethod.invoke(playerClass, objectName, methodName, message);
        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());
        }
    }

    static Activity getUnityActivity() {
        Activity activity = null;
        try {
            Class<?> playerClass = getUnityPlayer();
            if (playerClass == null) {
                UnityLog.d(TAG, UNITY_PLAYER_CLASS_NAME + " is null");
            } else {
                Field activityField = playerClass.getField("currentActivity");
                activity = (Activity) activityField.get(null);

                if (activity == null) {
                    UnityLog.d(TAG, "Current unity activity is null");
                }
            }
        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());
        }
        return activity;
    }


    // ================================================================================
    // Private Methods
    // ================================================================================

    private static Class<?> getUnityPlayer() throws ClassNotFoundException {
        if (sUnityPlayer == null) {
            // Only a successful lookup is cached; a ClassNotFoundException leaves the field null,
            // so the next call retries.
            sUnityPlayer = Class.forName(UNITY_PLAYER_CLASS_NAME);
        }

        return sUnityPlayer;
    }

    // ================================================================================
    // Members
    // ================================================================================
    private static Class<?> sUnityPlayer;
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static final String UNITY_SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";
    private static final String TAG = "UnityReflection";
}
