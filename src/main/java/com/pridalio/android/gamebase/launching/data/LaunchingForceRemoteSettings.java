/*
 * Read-only holder for settings the launching server imposes on the client; it carries only a
 * nested log section with a policy string and the reason given for it.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * tcgbClient.forceRemoteSettings: settings the server imposes, such as the log policy.
 */
public class LaunchingForceRemoteSettings extends ValueObject {
    /**
     * Stays null unless filled in, so getLog() can return null and callers must check before
     * reading the policy.
     */
    Log log;

    public Log getLog() {
        return log;
    }

    public static class Log {
        String policy;
        String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
