package com.pridalio.android.pushsdk.richmessage;

/**
 * Where an image of a rich message comes from: an app resource (LOCAL) or a URL (REMOTE).
 */
public enum SourceType {
    LOCAL, REMOTE, UNKNOWN;

    /**
     * Matches the name in any case; anything else, an empty string included, is UNKNOWN.
     */
    public static SourceType fromString(String value) {
        for (SourceType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
