/*
 * The example that the start runs: it plays the Unity game's part against the running program and
 * prints each call and its result.
 */
package com.zenviren.mummy.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zenviren.mummy.MummyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static final int[] TYPE_CODES = {2, 3, 101, 102, 103, 7};

    @Test
    public void play() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        print("application", application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        print("launcher activity", String.valueOf(UnityPlayer.currentActivity));

        mummyApplication(application);
    }

    /** What the game calls on MummyApplication: the notification switches and the foreground flag. */
    private void mummyApplication(Application application) {
        for (int type : TYPE_CODES) {
            MummyApplication.SetNotificationEnable(type, false);
            print("SetNotificationEnable(" + type + ", false)", "done");
        }
        for (int type : TYPE_CODES) {
            print("IsNotificationEnable(" + type + ")", MummyApplication.app.IsNotificationEnable(type));
        }
        MummyApplication.Set(application, false);
        print("Set(application, false)", "isInForeground=" + MummyApplication.app.isInForeground);
    }

    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
