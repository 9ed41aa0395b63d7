package com.pridalio.android.gamebase.auth.listeners;

/**
 * Marker of the listeners that GamebaseAuth tells of login state changes.
 */
public interface OnAuthListener {
}
