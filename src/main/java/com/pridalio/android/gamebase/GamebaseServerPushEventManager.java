/*
 * Dispatches server pushes to registered listeners, holding them back while the app is in the
 * background. The lifecycle listener from getLifeCycleListener must be registered with the tracker
 * by a caller for the background flag to ever change; until then mInBackground is false and every
 * push is handled at once. onServerPush and onEnterForeground share the queue and the flag under
 * the mPending lock, and handle always runs outside it.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the game's server push listeners. Each push runs through its handler (kickout: disconnect,
 * logout, popup), then reaches every listener. Pushes that arrive while the app is in the
 * background wait until it comes back.
 */
final class GamebaseServerPushEventManager {
    private final Set<ServerPushEvent> mEvents = new CopyOnWriteArraySet<>();
    /**
     * Pushes held while in the background, in arrival order; guarded by synchronizing on this list
     * itself.
     */
    private final List<ServerPushData> mPending = new ArrayList<>();
    /**
     * Read and written only while holding the mPending lock, which keeps the check in onServerPush
     * consistent with the flush in onEnterForeground.
     */
    private boolean mInBackground;

    private final ActivityLifecycleTracker.ActivityLifecycleListener mLifecycleListener =
            new ActivityLifecycleTracker.ActivityLifecycleListener() {
                @Override
                public void onEnterForeground() {
                    List<ServerPushData> pending;
                    synchronized (mPending) {
                        mInBackground = false;
                        // The queue is copied and cleared under the lock and replayed after it, so
                        // handlers never run while the lock is held. A push arriving from this
                        // point on sees mInBackground false and goes straight to handle.
                        pending = new ArrayList<>(mPending);
                        mPending.clear();
                    }
                    for (ServerPushData data : pending) {
                        handle(data);
                    }
                }

                @Override
                public void onEnterBackground() {
                    synchronized (mPending) {
                        mInBackground = true;
                    }
                }
            };

    private GamebaseServerPushEventManager() {
    }

    static GamebaseServerPushEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    ActivityLifecycleTracker.ActivityLifecycleListener getLifeCycleListener() {
        return mLifecycleListener;
    }

    void addServerPushEvent(ServerPushEvent serverPushEvent) {
        if (serverPushEvent != null) {
            mEvents.add(serverPushEvent);
        }
    }

    void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        mEvents.remove(serverPushEvent);
    }

    void removeAllServerPushEvent() {
        mEvents.clear();
    }

    void onServerPush(ServerPushData data) {
        synchronized (mPending) {
            // A push arriving after onEnterBackground is queued and runs on the next
            // onEnterForeground.
            if (mInBackground) {
                mPending.add(data);
                return;
            }
        }
        handle(data);
    }

    private void handle(ServerPushData data) {
        // A fresh factory picks the handler for this push; listeners get the message only when
        // that handler calls onFinished.
        new ServerPushEventHandlerFactory().create(data).onReceive(
                new ServerPushEventHandler.OnServerPushEventHandlerFinishedListener() {
                    @Override
                    public void onFinished(ServerPushMessage message) {
                        for (ServerPushEvent event : mEvents) {
                            event.onReceive(message);
                        }
                    }
                });
    }

    private static class Singleton {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }
}
