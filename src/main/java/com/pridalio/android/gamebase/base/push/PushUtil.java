/*
 * Static helpers for the push code: the app label used as notification title and channel name,
 * whether the app's process runs in the foreground, whether any display is on, the UTF-8 byte
 * length of a string, and the default language code. getAppName and getByteOfUTF8Text log failures
 * and fall back to an empty string or 0 instead of throwing.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class PushUtil {
    private static final String TAG = PushUtil.class.getSimpleName();

    /**
     * Reads the label through the package manager; on any exception the result stays the empty
     * string.
     */
    public static String getAppName(Context context)  {
        Logger.v(TAG,"getAppName()");
        String ApplicationName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ApplicationName = packageManager.getApplicationLabel(applicationInfo).toString();

        } catch (Exception ex) {
            Logger.e(TAG, ex.toString(), ex);
        }
        Logger.v(TAG, "getAppName() returns : " + ApplicationName);

        return ApplicationName;
    }

    /**
     * Scans every running process and returns true when the one named like this app has
     * IMPORTANCE_FOREGROUND; any other importance, or no match, gives false.
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        boolean bForeground = false;
        ApplicationInfo app = context.getApplicationInfo();

        while(i.hasNext()){
            ActivityManager.RunningAppProcessInfo info = i.next();
            if(info.processName.equals(app.processName)){
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.v(TAG, "bForeground = true");
                    bForeground= true;
                }
            }
        }
        Logger.v(TAG, "isForeground() returns : " + bForeground);
        return bForeground;
    }

    /*
        화면이 꺼진 상태(STATE_OFF)인 경우에만 false 를 반환한다.
        STATE_ON, STATE_DOZE, STATE_DOZE_SUSPEND 상태는 모두 true 로 취급한다.
     */
    public static boolean isScreenOn(Context context) {
        boolean bScreenOn;

        // From API 20 the display states are checked, and one display in any state but STATE_OFF
        // is enough for true; older releases ask PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean isScreenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) { // ex : STATE_ON OR STATE_DOZE OR SUSPEND ...
                    isScreenOn = true;
                    break;
                }
            }

            if (isScreenOn) {
                bScreenOn = true;
                Logger.v(TAG, "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
            } else {
                bScreenOn = false;
                Logger.v(TAG, "isScreenOn() returns : STATE_OFF");
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            bScreenOn = pm.isScreenOn();
            Logger.v(TAG, "isScreenOn() returns : " + bScreenOn);
        }

        return bScreenOn;
    }

    /**
     * Counts encoded bytes, not characters: "abc" gives 3, and a single Korean syllable such as
     * "가" also gives 3. A null string gives 0.
     */
    public static int getByteOfUTF8Text(String str) {
        int len  = 0;

        try {
            if (str != null) {
                len = str.getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.toString(), e);
        }
        Logger.v(TAG, "getByteOfUTF8Text() returns : " + len + "");

        return len;
    }

    /**
     * Delegates to LocaleUtil.getLanguage with no push-specific override.
     */
    public static String getDefaultPushLanguageCode() {
        return LocaleUtil.getLanguage();
    }
}
