/*
 * Stand-in for Google Play services (sign-in is a service that is not rebuilt here): an API that a
 * GoogleApiClient is built with, carrying its options type.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
