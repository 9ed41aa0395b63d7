package com.pridalio.android.pushsdk.enums;

/**
 * The push server zone; ServerUrls maps each one to its API and collector URLs.
 */
public enum ServiceZone {
    ALPHA, BETA, REAL
}
