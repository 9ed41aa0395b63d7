/*
 * Read-only holder for a client stability string and forced remote settings, exposed through two
 * getters; this class never sets either field.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

public final class LaunchingTcgbClient extends ValueObject {
    String stability;
    LaunchingForceRemoteSettings forceRemoteSettings;

    public LaunchingForceRemoteSettings getForceRemoteSettings() {
        return this.forceRemoteSettings;
    }

    public String getStability() {
        return stability;
    }
}
