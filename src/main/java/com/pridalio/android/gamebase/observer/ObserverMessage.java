package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * What an Observer receives: the event type and its data ("code", and "message" when there is one).
 */
public class ObserverMessage extends ValueObject {
    public String type;
    public Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
