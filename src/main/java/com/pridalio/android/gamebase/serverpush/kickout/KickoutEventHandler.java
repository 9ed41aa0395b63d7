/*
 * Carries out a kickout server push: following the push's flags it disconnects the web socket,
 * stops the heartbeat, logs out and shows KickoutAlertActivity, then resolves the caller's
 * listener with the event message. Two static maps keyed by the push stamp hold the handler and
 * its listener while the kickout is in progress, and a repeat stamp is dropped meanwhile. The
 * listener resolves at once when there is no user, no popup or no context, and otherwise when the
 * close listener receives the stamp.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushEventHandler {
    public static final String TAG = KickoutEventHandler.class.getSimpleName();
    /**
     * An entry marks a stamp as in progress. ConcurrentHashMap rejects null keys and values, so
     * onReceive needs a non-null stamp and listener.
     */
    private static Map<String, OnServerPushEventHandlerFinishedListener> sKickoutServerPushEventHashMap =
            new ConcurrentHashMap<>();
    /**
     * Lets the close callback, which only has a stamp, reach the handler that owns it.
     */
    private static Map<String, KickoutEventHandler> sKickoutEventHandlerHashMap =
            new ConcurrentHashMap<>();
    /**
     * Replaced by every new handler, but each version looks the handler up by stamp, so any of
     * them works.
     */
    private static OnKickoutActivityCloseListener sOnKickoutActivityCloseListener;
    private String mCurrentStamp;

    /**
     * Read once when the handler is built, not when the push is handled.
     */
    public String gamebaseUserId = Gamebase.getUserID();
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();


    public KickoutEventHandler(ServerPushData serverPushData) {
        super(serverPushData);
        sOnKickoutActivityCloseListener = new OnKickoutActivityCloseListener() {
            @Override
            public void onClose(String stamp) {
                KickoutEventHandler handler = sKickoutEventHandlerHashMap.get(stamp);
                if (handler != null) {
                    handler.onFinished(stamp);
                }
            }
        };
    }

    public static OnKickoutActivityCloseListener getKickoutActivityCloseListener() {
        return sOnKickoutActivityCloseListener;
    }

    @Override
    public void onReceive(OnServerPushEventHandlerFinishedListener listener) {
        String stamp;

        // The check and both puts form one step under the class lock, so two same-stamp pushes on
        // different threads cannot both pass; the dropped push's listener is never called.
        synchronized (KickoutEventHandler.class) {
            stamp = mServerPushData.stamp;

            if (sKickoutServerPushEventHashMap.containsKey(stamp)) {
                Logger.d(TAG, "KickoutMessage is already arrived and is on the process." +
                        "This event is ignored until all processes will be finished.");
                return;
            }

            mCurrentStamp = stamp;
            sKickoutEventHandlerHashMap.put(stamp, this);
            sKickoutServerPushEventHashMap.put(stamp, listener);
        }

        // With no user ID at creation nothing is done, and the listener resolves now.
        if (gamebaseUserId != null) {
            // Each step checks its own flag; the socket and heartbeat stop before logout and
            // before the popup decision.
            disconnectWebSocket();
            stopHeartbeat();
            logout();

            if (!enableKickoutPopup()) {
                Logger.d(TAG, "You set the enableKickoutPopup to false. " +
                        "Therefore, The Kickout Popup would be not shown.");
                // Nothing waits for a close event, so the listener resolves here.
                onFinished(mCurrentStamp);
                return;
            }
            showKickoutActivity();
        } else {
            onFinished(mCurrentStamp);
        }
    }

    /**
     * Removing both entries frees the stamp for a later push; for an unknown or finished stamp
     * both removes return null and nothing happens.
     */
    private void onFinished(String stamp) {
        sKickoutEventHandlerHashMap.remove(stamp);
        final OnServerPushEventHandlerFinishedListener listener =
                sKickoutServerPushEventHashMap.remove(stamp);
        if (listener != null) {
            Logger.d(TAG, "Resolving kickout callback.");
            listener.onFinished(makeServerPushEventMessage());
        }
    }

    private void showKickoutActivity() {
        // No activity can start without a context, so the kickout resolves here instead of on
        // close.
        if (context == null) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. " +
                    "Showing Kickout activity is halt.");
            onFinished(mCurrentStamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        // Any exception from popupText, such as a missing messages map or wrong value types,
        // replaces all three texts with the fixed fallbacks.
        try {
            alertTitle = popupText("title");
            alertMessage = popupText("message");
            alertButtonText = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");
            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        final Intent intent = new Intent(context, KickoutAlertActivity.class);
        // NEW_TASK is required when starting an activity from an application context; CLEAR_TOP
        // brings an existing KickoutAlertActivity forward and removes activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // This stamp is the key the close listener uses to find this handler and its listener.
        intent.putExtra("stamp", mCurrentStamp);

        context.startActivity(intent);
    }

    /**
     * Reads the key from the messages entry for the SDK display language, and otherwise from the
     * entry named by defaultLanguage; without a popupMap it returns an empty string. Example: with
     * language "ko", messages holding only "en" and defaultLanguage "en", it returns
     * messages.en[key].
     */
    @SuppressWarnings("unchecked")
    private String popupText(String key) throws Exception {
        //SDK에 설정된 display language 조회
        String displayLanguageCode = Gamebase.getDisplayLanguageCode();

        String retText = "";

        if (mServerPushData.popupMap != null) {
            //ServerPushData에 defaultLanguage Key 값으로 존재하는 defaultLanguageCode 조회
            String defaultLanguageInServerPushData =
                    (String) mServerPushData.popupMap.get("defaultLanguage");
            //ServerPushData에 messages Key 값으로 존재하는 Map data(displayLanguage key 존재) 조회
            Map<String, Object> messagesInServerPushData =
                    (Map<String, Object>) mServerPushData.popupMap.get("messages");

            //displayLanuageCode(gamebase sdk에 설정된) 으로 조회한 ServerPushData 추출
            Map<String, Object> popupMessageInServerPushData =
                    (Map<String, Object>) messagesInServerPushData.get(displayLanguageCode);

            // gamebase sdk에 설정된 displayLang code가 ServerPush Object에 존재하지 않으면
            if (popupMessageInServerPushData == null) {
                Logger.i(TAG, "ServerPushMessage does not have the text with " +
                        "displayLanguage(" + displayLanguageCode + ").");
                Logger.i(TAG, "Instead of the displayLanguage(" + displayLanguageCode + "), " +
                        "server push default language(" + defaultLanguageInServerPushData + ") will be set.");
                popupMessageInServerPushData =
                        (Map<String, Object>) messagesInServerPushData.get(defaultLanguageInServerPushData);
            }
            // If neither language has an entry, this map is null and the NullPointerException
            // reaches the catch in showKickoutActivity.
            retText = (String) popupMessageInServerPushData.get(key);
        }
        return retText;
    }

    private void disconnectWebSocket() {
        if (mServerPushData.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private void stopHeartbeat() {
        if (mServerPushData.isStopHeartbeat) {
            GamebaseHeartbeat.getInstance().stop();
        }
    }

    private boolean enableKickoutPopup() {
        return mServerPushData.isPopup;
    }

    private void logout() {
        if (mServerPushData.isLogout) {
            if (context == null) {
                Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }
            Gamebase.logout(null, null);
        }
    }

    public interface OnKickoutActivityCloseListener {
        void onClose(String stamp);
    }
}
