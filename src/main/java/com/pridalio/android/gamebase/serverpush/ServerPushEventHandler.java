package com.pridalio.android.gamebase.serverpush;

/**
 * What the SDK does with one server push before the listeners hear of it; it then reports the
 * message to pass on.
 */
public abstract class ServerPushEventHandler {
    protected final ServerPushData mServerPushData;

    public ServerPushEventHandler(ServerPushData serverPushData) {
        mServerPushData = serverPushData;
    }

    public abstract void onReceive(OnServerPushEventHandlerFinishedListener listener);

    public ServerPushMessage makeServerPushEventMessage() {
        return new ServerPushMessage(mServerPushData.type, mServerPushData.data);
    }

    public interface OnServerPushEventHandlerFinishedListener {
        void onFinished(ServerPushMessage message);
    }
}
