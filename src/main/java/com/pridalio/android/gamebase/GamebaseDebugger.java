/*
 * Keeps the debug flag set by the SDK in an atomic boolean and passes each change to
 * GamebaseSystemInfo and to every registered Debuggable. Listeners sit in a copy-on-write set, so
 * a listener may be added or removed while a notification is running without breaking the loop.
 * Null listeners are ignored.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Debug mode를 관리하는 클래스.
 */
final class GamebaseDebugger extends GamebaseModule {
    public static final boolean DEFAULT_DEBUG_MODE = false;

    private final AtomicBoolean isDebugModeBySDK = new AtomicBoolean(false);
    private final Set<Debuggable> debuggables = new CopyOnWriteArraySet<>();

    public GamebaseDebugger() {
        // Field initializers run before this line, so the listener set is still empty and only
        // GamebaseSystemInfo receives the default false.
        setDebugModeBySDK(DEFAULT_DEBUG_MODE);
    }

    public boolean isDebugModeBySDK() {
        return isDebugModeBySDK.get();
    }

    public void setDebugModeBySDK(boolean enableDebugMode) {
        isDebugModeBySDK.set(enableDebugMode);
        GamebaseSystemInfo.getInstance().setDebugMode(enableDebugMode);
        notifyDebugModeChange(enableDebugMode);
    }

    public void addDebuggableListener(Debuggable debuggable) {
        if (debuggable != null) {
            debuggables.add(debuggable);
        }
    }

    public void removeDebuggableListener(Debuggable debuggable) {
        if (debuggable != null) {
            debuggables.remove(debuggable);
        }
    }

    public void removeAllDebuggableListener() {
        debuggables.clear();
    }

    public void notifyDebugModeChange(boolean debugMode) {
        // Iterates over a snapshot of the set, so changes made by a listener apply from the next
        // notification on.
        for (Debuggable debuggable : debuggables) {
            debuggable.onDebugModeChanged(debugMode);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {

    }

}
