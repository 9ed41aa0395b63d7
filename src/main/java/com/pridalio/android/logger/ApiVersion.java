/*
 * Fixed set of named API versions ("v1", "v2", "v3") with lookup by name. Each instance registers
 * itself in a shared map as it is created, and equality and hashing follow the name.
 */
package com.pridalio.android.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ApiVersion {
    /**
     * Declared before the constants so the map exists when their constructors run, because static
     * fields are initialized in textual order.
     */
    private static final ConcurrentMap<String, ApiVersion> VERSIONS = new ConcurrentHashMap<String, ApiVersion>();

    public static final ApiVersion V1 = new ApiVersion("v1");

    public static final ApiVersion V2 = new ApiVersion("v2");

    public static final ApiVersion V3 = new ApiVersion("v3");


    private final String name;

    private ApiVersion(String name) {
        this.name = name;

        // A name can be registered only once; a second instance with the same name throws.
        if (VERSIONS.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("API version " + name + " has already benn defined.");
        }
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else if (this == obj) {
            return true;
        }

        ApiVersion version = (ApiVersion) obj;

        return this.name.equals(version.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    public static ApiVersion valueOf(String name) {
        // The input is lowercased, so "V2" finds the "v2" constant. An unknown name throws, and a
        // null name fails on toLowerCase.
        ApiVersion version = VERSIONS.get(name.toLowerCase());

        if (version == null) {
            throw new IllegalArgumentException("Unknown version constant [" + name + "].");
        }

        return version;
    }
}
