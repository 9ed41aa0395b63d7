/*
 * Holds one shared sender that turns a reply into its JSON text and delivers it to the named game
 * object and method through the Unity player.
 */
package com.pridalio.gamebase.communicator;

import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

/**
 * Sends replies to the game through the engine's UnitySendMessage.
 */
public final class UnityMessageSender {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final UnityMessageSender INSTANCE = new UnityMessageSender();

    private UnityMessageSender() {
    }

    public static UnityMessageSender getInstance() {
        return INSTANCE;
    }

    public void sendMessage(String gameObjectName, String methodName, NativeMessage message) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message.toJsonString());
    }
}
