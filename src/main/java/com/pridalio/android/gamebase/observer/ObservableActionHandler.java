package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK does with one observer event before the observers hear of it (a popup, for one);
 * it then reports the message to pass on.
 */
public abstract class ObservableActionHandler {
    protected final ObserverData mObserverData;

    public ObservableActionHandler(ObserverData observerData) {
        mObserverData = observerData;
    }

    public abstract void onReceive(OnObservableActionHandlerFinishedListener listener);

    public ObserverMessage makeObserverMessage() {
        Map<String, Object> data = new HashMap<>();
        data.put("code", mObserverData.code);
        if (mObserverData.message != null) {
            data.put("message", mObserverData.message);
        }
        return new ObserverMessage(mObserverData.type, data);
    }

    public interface OnObservableActionHandlerFinishedListener {
        void onFinished(ObserverMessage message);
    }
}
