package com.pridalio.android.gamebase.observer.launching;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * A changed launching status: passed on to the observers as it is.
 */
public class LaunchingObservableActionHandler extends ObservableActionHandler {
    public LaunchingObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
