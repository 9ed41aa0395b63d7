package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a Gamebase call that carries no data: exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
