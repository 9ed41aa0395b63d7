package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * Whether the game (MANUAL) or the server (AUTO) chooses the renewed transfer account values.
 */
public enum RenewalModeType {
    MANUAL,
    AUTO
}
