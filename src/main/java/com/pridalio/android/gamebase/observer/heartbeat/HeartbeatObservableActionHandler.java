/*
 * Handles heartbeat observer events, showing a ban alert only when popups and ban popups are both
 * enabled and the event code is 7, and finishing at once otherwise. Each onReceive call makes a
 * random UUID stamp and stores this handler and its listener in two static concurrent maps under
 * that stamp. The stamp travels in the Intent to HeartbeatAlertActivity, whose destruction calls
 * the static close listener, which finds the handler by stamp and calls onFinished. onFinished
 * removes both map entries and notifies the listener, so each stamp resolves at most one callback.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HeartbeatObservableActionHandler extends ObservableActionHandler {
    public static final String TAG = HeartbeatObservableActionHandler.class.getSimpleName();

    /**
     * Stamp of this handler's latest onReceive call; showHeartbeatActivity reads it, so onReceive
     * must set it first.
     */
    private String mCurrentStamp;

    /**
     * Keyed by stamp, so a listener stays reachable while the alert activity is open and is taken
     * out once when it closes.
     */
    private static Map<String, OnObservableActionHandlerFinishedListener> sHeartbeatFinishedListenerHashMap =
            new ConcurrentHashMap<String, OnObservableActionHandlerFinishedListener>();

    private static Map<String, HeartbeatObservableActionHandler> sHeartbeatHandlerHashMap =
            new ConcurrentHashMap<String, HeartbeatObservableActionHandler>();

    /**
     * Each constructor replaces it; the listener finds handlers through the static map, so
     * whichever instance set it can resolve any stamp.
     */
    private static OnHeartbeatActivityCloseListener sOnHeartbeatActivityCloseListener;

    public static OnHeartbeatActivityCloseListener getHeartbeatActivityCloseListener() {
        return sOnHeartbeatActivityCloseListener;
    }

    public interface OnHeartbeatActivityCloseListener {
        void onClose(String stamp);
    }

    /**
     * Computed once, at construction, from the configuration GamebaseSystemInfo holds at that
     * moment.
     */
    public boolean enableBanPopup = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());

    private boolean isBanPopupEnabled(GamebaseConfiguration configuration) {
        boolean enablePopup = false;

        // A missing configuration or popup configuration leaves the result false; true needs both
        // enablePopup and enableBanPopup.
        if (configuration != null && configuration.getUIPopupConfiguration() != null) {
            UIPopupConfiguration uiPopupConfiguration = configuration.getUIPopupConfiguration();

            if (!uiPopupConfiguration.enablePopup || !uiPopupConfiguration.enableBanPopup) {
                enablePopup = false;
            } else enablePopup = true;
        }

        return enablePopup;
    }

    /**
     * Captured at construction and may be null; showHeartbeatActivity checks for that.
     */
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    public HeartbeatObservableActionHandler(ObserverData observerData) {
        super(observerData);

        sOnHeartbeatActivityCloseListener = new OnHeartbeatActivityCloseListener() {
          @Override
          public void onClose(String stamp) {
              HeartbeatObservableActionHandler handler = sHeartbeatHandlerHashMap.get(stamp);
              if (handler != null) {
                  handler.onFinished(stamp);
              }
          }
        };
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        // A fresh stamp per call keeps overlapping heartbeat events apart in the static maps.
        mCurrentStamp = UUID.randomUUID().toString();
        // Both entries are stored before any branch, because every path ends in onFinished,
        // directly or through the alert activity, and it looks them up by stamp.
        sHeartbeatHandlerHashMap.put(mCurrentStamp, this);
        sHeartbeatFinishedListenerHashMap.put(mCurrentStamp, listener);

        if (!enableBanPopup) {
            Logger.d(TAG, "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
            onFinished(mCurrentStamp);
        } else {
            final int HEARTBEAT_BANNED_MEMBER_CODE = 7;

            // Only code 7 shows the alert; for example, code 3 with popups enabled logs and
            // finishes at once.
            if(mObserverData.code != HEARTBEAT_BANNED_MEMBER_CODE) {
                Logger.d(TAG, "Heartbeat code is " + mObserverData.code + ". Showing Alert would be passed.");
                onFinished(mCurrentStamp);
            } else {
                showHeartbeatActivity();
            }
        }
    }

    private void onFinished(String stamp) {
        // remove returns the listener only the first time, so a second onFinished for the same
        // stamp does nothing.
        sHeartbeatHandlerHashMap.remove(stamp);
        OnObservableActionHandlerFinishedListener listener = sHeartbeatFinishedListenerHashMap
                                                             .remove(stamp);

        if(listener != null) {
            Logger.d(TAG, "Resolving heartbeat callback.");
            listener.onFinished(makeObserverMessage());
        }
    }

    private void showHeartbeatActivity() {
        // Without a context the activity can't be started, so the callback is resolved here
        // instead of being left pending.
        if(context == null) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
            onFinished(mCurrentStamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        // Any exception while reading the language set makes all three texts fall back to fixed
        // English text.
        try {
            alertTitle = DisplayLanguage.getLanguageSet().ban_title;
            alertMessage = DisplayLanguage.getLanguageSet().ban_user_message;
            alertButtonText = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");

            alertTitle = "";
            alertMessage = "YOU ARE BANNED USER.";
            alertButtonText = "OK";
        }

        Intent intent = new Intent(context, HeartbeatAlertActivity.class);

        // NEW_TASK is required because the start comes from an application context, not an
        // activity; CLEAR_TOP drops activities above an existing instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        intent.putExtra("stamp", mCurrentStamp);

        context.startActivity(intent);
    }
}
