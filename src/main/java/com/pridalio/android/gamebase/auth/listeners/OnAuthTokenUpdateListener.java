/*
 * Callback contract that extends the auth listener to hand over a refreshed AuthToken.
 */
package com.pridalio.android.gamebase.auth.listeners;

import com.pridalio.android.gamebase.auth.data.AuthToken;

public interface OnAuthTokenUpdateListener extends OnAuthListener {

    void onAuthTokenUpdate(AuthToken authToken);
}
