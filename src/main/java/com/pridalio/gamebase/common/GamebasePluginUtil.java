/*
 * Builds the tag, prefix and domain strings used in plugin log lines and errors, and sends errors
 * back to Unity.
 */
package com.pridalio.gamebase.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

public class GamebasePluginUtil {
    public static String tag = "Unity";

    public static String makeDomain(String className) {
        // For example, "Foo" gives "com.pridalio.gamebase.androidplugin.Foo".
        return String.format("%s%s", "com.pridalio.gamebase.androidplugin.", className);
    }

    /**
     * For example, "Foo" gives "[Plugin][Foo]"; makeMessage with the text "ok" then gives
     * "[Plugin][Foo] ok".
     */
    public static String makePrefix(String className) {
        return String.format("%s[%s]", "[Plugin]", className);
    }

    public static String makeMessage(String prefix, String msg) {
        return String.format("%s %s", prefix, msg);
    }

    /**
     * Wraps e in a GamebaseException carrying the domain and code. It is sent to the game object
     * and response method named in the message, reusing its scheme and handle, with the last two
     * fields null.
     */
    public static void sendMessage(UnityMessage message, int errorCode, String domain, Exception e) {
        GamebaseException gamebaseException = GamebaseError.newError(domain, errorCode, e);
        UnityMessageSender.getInstance().sendMessage(
                message.gameObjectName,
                message.responseMethodName,
                new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
    }
}
