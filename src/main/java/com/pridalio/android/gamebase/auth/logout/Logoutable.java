/*
 * Contract for logging a user out, with a callback that reports success or a GamebaseException.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface Logoutable {

    void logout(String userId, String accessToken, OnLogout callback);

    interface OnLogout {

        void onSuccess();

        void onFail(GamebaseException error);
    }

}
