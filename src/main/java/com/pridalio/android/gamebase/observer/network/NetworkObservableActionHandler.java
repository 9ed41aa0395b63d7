package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * A changed network type: passed on to the observers as it is.
 */
public class NetworkObservableActionHandler extends ObservableActionHandler {
    public NetworkObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
