package com.pridalio.android.pushsdk;

/**
 * Receives the result of {@link PushSdk#query(PushParams, PushQueryCallback)}.
 */
public interface PushQueryCallback {
    void onQuery(PushQueryResult result);
}
