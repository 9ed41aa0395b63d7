package com.pridalio.android.gamebase.base;

import com.pridalio.android.ServiceZone;

/**
 * The Gamebase service zones; any letter case is accepted, as ServiceZone looks names up.
 */
public final class ZoneType {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    private ZoneType() {
    }

    public static boolean isValid(String zoneType) {
        return zoneType != null && ServiceZone.toServiceZone(zoneType, null) != null;
    }
}
