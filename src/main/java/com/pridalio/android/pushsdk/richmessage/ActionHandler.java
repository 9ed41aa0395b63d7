package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;

/**
 * Runs one notification button action, given the intent decoded from the broadcast.
 */
public interface ActionHandler {
    /**
     * 액션 처리 후가 필요한 정보 전달
     * @param intent
     */
    void handle(Context context, ActionIntent intent);
}
