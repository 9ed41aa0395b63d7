/*
 * Defines a fixed set of named service zones that behave like enum constants but can be looked up
 * by name regardless of case. Each constructor registers its zone in zonesByName and rejects a
 * name used twice. Equality and hashing follow the name alone.
 */
package com.pridalio.android;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ServiceZone {
    /**
     * Declared before the constants so the map exists when their constructors run during static
     * initialization.
     */
    private static final ConcurrentMap<String, ServiceZone> zonesByName = new ConcurrentHashMap<>();
    public static final ServiceZone ALPHA = new ServiceZone("ALPHA");
    public static final ServiceZone BETA = new ServiceZone("BETA");
    public static final ServiceZone REAL = new ServiceZone("REAL");
    private final String zoneName;

    private ServiceZone(String zoneName) {
        this.zoneName = zoneName;
        if (zonesByName.putIfAbsent(zoneName, this) != null) {
            throw new IllegalStateException("Service zone " + zoneName + " has already been defined.");
        }
    }

    public String name() {
        return this.zoneName;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        if (this == other) {
            return true;
        }
        ServiceZone otherZone = (ServiceZone) other;
        if (this.zoneName.equals(otherZone.zoneName)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.zoneName.hashCode();
    }

    @Override
    public String toString() {
        return this.zoneName;
    }

    public static ServiceZone toServiceZone(String name, ServiceZone defaultServiceZone) {
        // The name is upper-cased before lookup: "beta" gives BETA, while an unknown name such as
        // "gamma" gives defaultServiceZone.
        ServiceZone toastServiceZone = zonesByName.get(name.toUpperCase());
        return toastServiceZone != null ? toastServiceZone : defaultServiceZone;
    }

    public static ServiceZone valueOf(String name) {
        // Unlike toServiceZone, an unknown name throws instead of falling back.
        ServiceZone toastServiceZone = zonesByName.get(name.toUpperCase());
        if (toastServiceZone != null) {
            return toastServiceZone;
        }
        throw new IllegalArgumentException("Unknown service zone constant [" + name + "].");
    }
}
