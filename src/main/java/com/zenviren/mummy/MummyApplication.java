/*
 * Keeps the running Application in a static field set in onCreate, so static code can reach its
 * foreground flag and its per-type notification switches. Notification types 2, 3, 101, 102 and
 * 103 each map to one flag. Other codes are ignored when set and read as enabled.
 */
package com.zenviren.mummy;

import android.app.Application;

public class MummyApplication extends Application {
    public static MummyApplication app = null;
    /**
     * Starts true; Set updates it.
     */
    public boolean isInForeground = true;
    public boolean enableNotificationNight = true;
    public boolean enableNotificationEvent = true;
    public boolean enableNotificationGoods = true;
    public boolean enableNotificationHeart = true;
    public boolean enableNotificationHugry = true;
    public boolean enableNotificationWalk = true;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * The application must be a MummyApplication, or the cast throws ClassCastException.
     */
    public static void Set(Application application, boolean isInForeground) {
        ((MummyApplication) application).isInForeground = isInForeground;
    }

    public static void SetNotificationEnable(int notificationType, boolean enable) {
        // Before onCreate has run, app is null and the call does nothing.
        if (app != null) {
            switch (notificationType) {
                case 2:
                    app.enableNotificationEvent = enable;
                    return;
                case 3:
                    app.enableNotificationGoods = enable;
                    return;
                case 101:
                    app.enableNotificationHeart = enable;
                    return;
                case 102:
                    app.enableNotificationHugry = enable;
                    return;
                case 103:
                    app.enableNotificationWalk = enable;
                    return;
                default:
                    return;
            }
        }
    }

    public boolean IsNotificationEnable(int notificationType) {
        switch (notificationType) {
            case 2:
                return this.enableNotificationEvent;
            case 3:
                return this.enableNotificationGoods;
            case 101:
                return this.enableNotificationHeart;
            case 102:
                return this.enableNotificationHugry;
            case 103:
                return this.enableNotificationWalk;
            default:
                // Any code without its own flag, such as 1, counts as enabled.
                return true;
        }
    }
}
