/*
 * Wraps one NetworkManager as a process-wide singleton, exposing its connection state and type,
 * and turning its status-change callbacks into observer events. initialize must run first: it
 * creates the NetworkManager and registers the inner listener, which routes each change to
 * onChangedStatus. That method logs the current connection state, maps the numeric type to a label
 * and sends an ObserverData keyed "network" to GamebaseObserverManager.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.HashSet;
import java.util.Set;

final class GamebaseNetworkManager {
    /**
     * Log tag
     */
    private static final String TAG = GamebaseNetworkManager.class.getSimpleName();

    /**
     * Null until initialize runs; isConnected, getType and getTypeName all call through it, so
     * they need initialize to have run first.
     */
    private NetworkManager mNetworkManager;

    // network change listeners
    private Set<NetworkManager.OnChangedStatusListener> mListeners = new HashSet<>();

    // Network Change Listener
    NetworkManager.OnChangedStatusListener mNetworkChangedListener = new NetworkManager.OnChangedStatusListener() {

        // Network Change Listener => on change Status
        @Override
        public void onChangedStatus(int type) {
            // Forwards the callback to the enclosing manager's private onChangedStatus, which
            // builds and publishes the observer event.
            GamebaseNetworkManager.this.onChangedStatus(type);
        }
    };

    private GamebaseNetworkManager() {
    }

    public static GamebaseNetworkManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * @param context Context
     */
    public void initialize(Context context) {
        // Calling initialize again replaces the manager, and the new one is given the same
        // listener object.
        mNetworkManager = new NetworkManager(context);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    /**
     * 네트워크 연결 여부
     *
     * @return true/false
     */
    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    /**
     * 연결된 네트워크 타입
     *
     * @return Gamebase 정의 타입 반환
     */
    public int getType() {
        return mNetworkManager.getType();
    }

    /**
     * 연결된 네트워크 타입에 대한 명칭
     *
     * @return network type name
     */
    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }

    private void onChangedStatus(int type) {
        Logger.d(TAG, "onChangedStatus(" + type + ")");
        // Connection state is read afresh from the manager rather than derived from type, so the
        // log shows the state at callback time.
        if (isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }
        // The event carries the raw type as its code and the label from networkTypeString as its
        // message; for example, a TYPE_WIFI change gives code TYPE_WIFI and message "wifi".
        ObserverData observerData = (new ObserverData.Builder("network"))
                .code(type)
                .message(networkTypeString(type))
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }

    /**
     * Maps a NetworkManager type constant to a lowercase label; TYPE_NOT and any unlisted value
     * both yield "undefined".
     */
    private String networkTypeString(int type) {
        String networkType = "undefined";
        switch (type) {
            case NetworkManager.TYPE_MOBILE:
                networkType = "mobile";
                break;
            case NetworkManager.TYPE_WIFI:
                networkType = "wifi";
                break;
            case NetworkManager.TYPE_ANY:
                networkType = "any";
                break;
            case NetworkManager.TYPE_NOT:
            default:
                networkType = "undefined";
                break;
        }
        return networkType;
    }


    /**
     * Singleton
     */
    private static class Singleton {
        // Initialization-on-demand holder
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }
}
