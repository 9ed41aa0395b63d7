/*
 * Builds the handler for an observer event by matching its type string, ignoring case, against
 * "network", "heartbeat" and "launching", and constructs that type's handler with the same
 * ObserverData. Any other type gets an anonymous handler that logs a warning and reports a
 * finished message at once, so callers always get a handler back.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingObservableActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory {
    public static final String TAG = ObservableActionHandlerFactory.class.getSimpleName();

    public ObservableActionHandler create(final ObserverData observerData) {
        ObservableActionHandler observableActionHandler;
        // Kept in a final local so the anonymous fallback handler can name the unrecognised type
        // in its warning.
        final String observableActionType = observerData.type;

        // equalsIgnoreCase lets "Heartbeat" or "NETWORK" match as well; the type must be non-null,
        // because calling a method on null throws here before any branch runs.
        if (observerData.type.equalsIgnoreCase("network")) {
            observableActionHandler = new NetworkObservableActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("heartbeat")) {
            observableActionHandler = new HeartbeatObservableActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("launching")) {
            observableActionHandler = new LaunchingObservableActionHandler(observerData);
        } else {
            observableActionHandler = new ObservableActionHandler(observerData) {
                @Override
                public void onReceive(OnObservableActionHandlerFinishedListener listener) {

                    Logger.w(ObservableActionHandlerFactory.TAG, "The ObservableActionType(" + observableActionType + ") is not defined internally. Therefore, there is nothing to do.");

                    // The listener may be null; in that case the fallback finishes without
                    // producing any message.
                    if (listener != null) {
                        listener.onFinished(makeObserverMessage());
                    }
                }
            };
        }

        return observableActionHandler;
    }
}
