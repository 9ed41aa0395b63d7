package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a Gamebase call: data on success, exception (and usually null data) on failure.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
