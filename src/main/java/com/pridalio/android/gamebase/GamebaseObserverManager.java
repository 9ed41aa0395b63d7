/*
 * Singleton dispatcher for observer events. onUpdate lets the factory pick a handler for the
 * incoming data, and the message that handler reports when it finishes is passed to each
 * registered observer. The observer set is the only state.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the game's observers; each event runs through its handler first, then reaches every
 * observer.
 */
final class GamebaseObserverManager {
    /**
     * Copy-on-write set: a duplicate add is ignored, and observers may be added or removed during
     * a dispatch without disturbing the loop in progress.
     */
    private final Set<Observer> mObservers = new CopyOnWriteArraySet<>();

    private GamebaseObserverManager() {
    }

    static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    void addObserver(Observer observer) {
        // Null is dropped here so dispatch never calls onUpdate on null.
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    void removeAllObserver() {
        mObservers.clear();
    }

    void onUpdate(ObserverData observerData) {
        // Observers hear of the event only through onFinished, so a handler that never finishes
        // reaches nobody; a new factory is built for every event.
        new ObservableActionHandlerFactory().create(observerData).onReceive(
                new ObservableActionHandler.OnObservableActionHandlerFinishedListener() {
                    @Override
                    public void onFinished(ObserverMessage message) {
                        for (Observer observer : mObservers) {
                            observer.onUpdate(message);
                        }
                    }
                });
    }

    /**
     * Holder idiom: INSTANCE is created lazily and thread-safely on the first getInstance.
     */
    private static class Singleton {
        private static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }
}
