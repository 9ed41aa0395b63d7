package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a ServerPushEvent receives: the push type ("appKickout", "transferKickout", ...) and the
 * frame the server sent.
 */
public class ServerPushMessage extends ValueObject {
    public String type;
    public String data;

    public ServerPushMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
