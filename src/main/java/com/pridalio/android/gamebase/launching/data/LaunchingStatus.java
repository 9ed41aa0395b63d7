package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * launching.status: 2xx codes are playable (200 in service, 201 update recommended, 202 message),
 * 3xx and 5xx are not (update required, blocked, closed, maintenance, error).
 */
public class LaunchingStatus extends ValueObject {
    int code;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPlayable() {
        return code >= 200 && code < 300;
    }
}
