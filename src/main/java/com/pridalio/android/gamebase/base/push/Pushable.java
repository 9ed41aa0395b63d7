/*
 * Declares a push contract with an init step, registerPush and queryPush, each taking a
 * string-keyed map and reporting the outcome through a callback, and every callback shares onError
 * from a common base.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface Pushable {

    void init();

    /**
     * Base of each callback below, so all of them report failure the same way, through a
     * GamebaseException.
     */
    interface PushErrorCallback {
        void onError(GamebaseException exception);
    }

    interface PushCallback extends PushErrorCallback {
        void onSuccess();
    }

    interface PushConfigurationCallback extends PushErrorCallback {
        void onSuccess(PushConfiguration configuration);
    }

    interface PushAgreeCallback extends PushErrorCallback {
        void onSuccess(boolean isAgree, boolean isNightAgree);
    }

    void registerPush(Map<String, Object> notification, PushCallback callback);

    void queryPush(Map<String, Object> data, PushConfigurationCallback callback);
}
