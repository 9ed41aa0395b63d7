/*
 * Parses and holds the media attached to a notification: its type string, SourceType, whether the
 * view can be expanded, and the source itself. The from factory returns null when the source is
 * missing or empty, so only the source is required.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.Logger2;

import org.json.JSONObject;

public class MediaInfo {

    /* ********************************************************************************************
     * Factory method definitions
     * ******************************************************************************************** */

    public static MediaInfo from(JSONObject json) {
        // Stays null unless a valid source is found.
        MediaInfo result = null;

        String source = json.optString("source");

        // TextUtils.isEmpty rejects both null and "", each with a logged error.
        if (TextUtils.isEmpty(source)) {
            Logger2.logError("media.source is invalid : " + source);
        } else {
            // Missing mediaType gives "", and a missing expandable flag gives false through
            // optBoolean's default.
            result = new MediaInfo(json.optString("mediaType"), SourceType.fromString(json.optString("sourceType")), json.optBoolean("expandable"), source);
        }

        return result;
    }

    /* ********************************************************************************************
     * Member variables
     * ******************************************************************************************** */

    private String mediaType;

    private SourceType sourceType;

    /**
     * False unless the JSON sets it, so media is collapsed by default.
     */
    private boolean isExpandable;

    private String source;

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public MediaInfo(String mediaType, SourceType sourceType, boolean isExpandable, String source) {
        super();

        this.mediaType = mediaType;

        this.sourceType = sourceType;

        this.isExpandable = isExpandable;

        this.source = source;
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (Object)
    @Override
    public String toString() {
        return "MediaInfo(mediaType=" + this.getMediaType()
                + ", sourceType=" + this.getSourceType()
                + ", isExpandable=" + this.isExpandable()
                + ", source=" + this.getSource()
                + ")";
    }

    // Setter/Getter method definitions
    public String getMediaType() {
        return mediaType;
    }

    void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    /**
     * Package-private setters keep changes to parsed media inside this package.
     */
    void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
    }

    // endregion
}
