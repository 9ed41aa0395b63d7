/*
 * Process-wide debug logging switch: it starts disabled, and messages reach Log.d only after
 * setEnabled(true).
 */
package com.pridalio.android.iap.api;

import android.util.Log;

public class IapLogger2
{
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled)
    {
        IapLogger2.enabled = enabled;
    }

    public static void log(String tag, String message)
    {
        if (enabled)
        {
            Log.d(tag, message);
        }
    }
}
