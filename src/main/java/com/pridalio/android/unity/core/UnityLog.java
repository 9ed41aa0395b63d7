/*
 * Forwards Unity-layer log calls unchanged to ToastLog, so classes in this package log through one
 * place.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.ToastLog;

public class UnityLog {
    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        ToastLog.e(tag, msg, tr);
    }
}
