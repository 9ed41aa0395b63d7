package com.pridalio.android.unity.core;

/**
 * Receives a result to hand back to Unity.
 */
public interface UnityCallback {
    void onCallback(String result);
}
