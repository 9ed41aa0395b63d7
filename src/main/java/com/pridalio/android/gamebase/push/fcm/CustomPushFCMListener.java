/*
 * Turns an FCM data message into a local notification. onMessageReceived hands any non-empty data
 * map to onNotification. That method reads text, styling, sound and a numeric push type from the
 * map, writes defaults back into it and copies the non-empty entries into a Bundle for
 * PushAnalytics. No notification is shown when the app is in the foreground with the screen on, or
 * when MummyApplication reports that push type disabled. Otherwise the launch intent and fields
 * are set on the PushBuilder instance and posted with the push type as id.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.zenviren.mummy.MummyApplication;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

public class CustomPushFCMListener extends PushSdk.FcmListener {
    private static final String TAG = CustomPushFCMListener.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1;

    private static final String KEY_TITLE_COLOR                 = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR                  = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR                    = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL                    = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL             = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME              = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL             = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY       = "gamebase_push_notification_priority";

    /**
     * Returns data's value for key, or defValue when the key is absent or its value is empty. Only
     * an absent key is written back with defValue, so later readers of the map, including the
     * Bundle copy, see it. For example, a missing title is stored as the app name, while an empty
     * body stays empty in the map and "" is returned.
     */
    private static String getString(String key, String defValue, Map<String, String> data) {
        String value = data.get(key);
        if (value != null) {
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
        } else {
            value = defValue;
            data.put(key, value);
        }
        return value;
    }

    /**
     * Only the data payload drives a notification. A notification payload is only logged, so a
     * message that carries nothing else shows nothing here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + remoteMessage.toString());
        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());
            onNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    protected void onNotification(final Map<String, String> data) {
        Logger.d(TAG, "onNotification : data : " + data);

        Logger.i(TAG, "FCM_TYPE");

        // body is read first, with content as the fallback text; each inserts "" into data when
        // absent. The title defaults to the app name.
        String message = getString("body", "", data);
        String title = getString("title", PushUtil.getAppName(this), data);
        if (TextUtils.isEmpty(message)){
            message = getString("content", "", data);
        }
        // The style keys default to null, so a missing key is stored with a null value, which the
        // Bundle loop below skips.
        String titleColor = getString(KEY_TITLE_COLOR, null, data);
        String bodyColor = getString(KEY_BODY_COLOR, null, data);
        String backGroundColor = getString(KEY_BG_COLOR, null, data);
        String largeIcon_url = getString(KEY_ICON_URL, null, data);
        String small_icon_label = getString(KEY_MINI_ICON_LABEL, null, data);
        String small_icon_name = getString(KEY_MINI_ICON_NAME, null, data);
        String big_picture_url = getString(KEY_BIG_PICTURE_URL, null, data);
        String notificationPriority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        String sound = null;
        try{
            sound = getString("sound", "", data);
        }catch (Exception e){
            //아무것도 처리안할래...
        }
        finally {
            // An empty or missing sound becomes "default" and is also written into data, so the
            // analytics Bundle carries it.
            if(TextUtils.isEmpty(sound) ){
                sound = "default";
                data.put("sound", sound);
            }
            Logger.i(TAG, "sound File name : " + sound);
        }

        // The push type defaults to 1 when mummy_push_type is missing or is not an integer,
        // because parseInt throws in both cases. It later serves as the notification id and as the
        // argument to the app's enable check.
        int pushType = 1;
        try{
            pushType = Integer.parseInt(data.get("mummy_push_type"));
        }catch (Exception e){
            //아무것도 처리안할래...
        }


        Logger.i(TAG, String.valueOf(pushType));

        // Only entries whose key and value are both non-empty go into the Bundle, so the null
        // defaults added by getString are dropped.
        Bundle bundle = new Bundle();
        try {
            for (String key : data.keySet()) {
                if (TextUtils.isEmpty(key) == false && TextUtils.isEmpty(data.get(key)) == false) {
                    bundle.putString(key, data.get(key));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + exception.getMessage());
        }

        // The launch intent is wrapped for the opened event and onReceived is posted to the main
        // thread before the foreground check, so a received event is reported even when no
        // notification follows.
        Intent intent = new Intent(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        if (PushAnalytics.isInitialize(this)) {
            intent = PushAnalytics.newIntentForOpenedEvent(intent, bundle);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.v(TAG, "PushAnalytics.onReceived(" + bundle.toString() + ")");
                    PushAnalytics.onReceived(CustomPushFCMListener.this, bundle);
                }
            });
        } else {
            Logger.w(TAG, "PushAnalytics is not initialized");
        }

        if (PushUtil.isForeground(this) && PushUtil.isScreenOn(this)) {
            return;
        }

        MummyApplication application = MummyApplication.app;
        // A missing application instance does not block the notification; only an explicit false
        // for this push type does.
        if (application != null && application.IsNotificationEnable(pushType) == false) {
            return;
        }

        // notification manager
        Logger.d(TAG, "Set NotificationManager.");
        PushBuilder.initializeNotificationChannel(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent == null) {
            return;
        }

        // These flags start or reuse the launcher activity's task, bring an existing instance to
        // the top and keep the task out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        PushBuilder pushNotificationBuilder = PushBuilder.getInstance(this);
        // The builder comes from getInstance and is cleared before use. Each optional field below
        // is assigned only when the payload gives a non-empty value.
        pushNotificationBuilder.clearInputContent();
        pushNotificationBuilder.setNotificationIntent(intent);
        pushNotificationBuilder.mTitle = title;
        pushNotificationBuilder.mMessage = message;
        try{
            // The sound name is cut at its first dot, so "alarm.mp3" becomes "alarm". A name with
            // no dot makes substring throw on index -1; the exception is caught and the name stays
            // unchanged, as with "default".
            sound = sound.substring(0,sound.indexOf("."));
        }catch (Exception e){
        }
        pushNotificationBuilder.mSoundFilename = sound;

        if (!TextUtils.isEmpty(titleColor)) {
            pushNotificationBuilder.mTitleColor = titleColor;
        }

        if (!TextUtils.isEmpty(bodyColor)) {
            pushNotificationBuilder.mMessageColor = bodyColor;
        }

        if (!TextUtils.isEmpty(backGroundColor)) {
            pushNotificationBuilder.mBackgoundColor = backGroundColor;
        }

        if (!TextUtils.isEmpty(largeIcon_url)) {
            pushNotificationBuilder.mLargeIcon_url = largeIcon_url;
        }

        if (!TextUtils.isEmpty(small_icon_label)) {
            pushNotificationBuilder.mSmall_icon_label = small_icon_label;
        }

        if (!TextUtils.isEmpty(small_icon_name)) {
            pushNotificationBuilder.mSmall_icon_name = small_icon_name;
        }else {
            // When no mini icon name is given, the fixed resource name icon_push_system is used.
            pushNotificationBuilder.mSmall_icon_name = "icon_push_system";
        }

        if (!TextUtils.isEmpty(big_picture_url)) {
            pushNotificationBuilder.mBig_picture_url = big_picture_url;
        }

        if (!TextUtils.isEmpty(notificationPriority)) {
            pushNotificationBuilder.mNotificationPriority = notificationPriority;
        }

        // Cancelling and then notifying with the push type as id keeps one notification per type.
        // A new push of type 2 replaces the earlier type-2 notification and leaves other types
        // alone.
        notificationManager.cancel(pushType);

        Logger.d(TAG, "start Notification");
        Notification notification = pushNotificationBuilder.build();
        Logger.d(TAG, "end  Notification");
        notificationManager.notify(pushType, notification);
    }
}
