package com.pridalio.android.gamebase.log;

/**
 * The launching server's log policy (tcgbClient.forceRemoteSettings.log.policy): OFF forces the
 * debug log off, ON forces it on, SDK leaves it to setDebugMode.
 */
public enum LogPolicy {
    OFF,
    SDK,
    ON
}
