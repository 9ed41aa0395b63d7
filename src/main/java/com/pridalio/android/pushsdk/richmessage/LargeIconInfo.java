/*
 * Parses and holds the large icon shown with a notification: where the image comes from and a
 * SourceType saying how to read that source. The from factory returns null when the source is
 * missing or empty.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.Logger2;

import org.json.JSONObject;

public class LargeIconInfo {

    /* ********************************************************************************************
     * Factory method definitions
     * ******************************************************************************************** */

    public static LargeIconInfo from(JSONObject json) {
        // Stays null unless a non-empty source is found.
        LargeIconInfo result = null;

        // optString turns a missing key into "", which the empty check then rejects.
        String source = json.optString("source");

        if (TextUtils.isEmpty(source)) {
            Logger2.logError("media.source is invalid : " + source);
        } else {
            // The sourceType text is handed to SourceType.fromString only once the source is known
            // to be valid.
            result = new LargeIconInfo(source, SourceType.fromString(json.optString("sourceType")));
        }

        return result;
    }

    /* ********************************************************************************************
     * Member variables
     * ******************************************************************************************** */

    private String source;

    /**
     * Holds whatever SourceType.fromString returned for the JSON text.
     */
    private SourceType sourceType;

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public LargeIconInfo(String source, SourceType sourceType) {
        super();

        this.source = source;

        this.sourceType = sourceType;
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (Object)
    @Override
    public String toString() {
        return "LargeIconInfo(source=" + this.getSource()
                + ", sourceType=" + this.getSourceType()
                + ")";
    }

    // Setter/Getter method definitions
    public String getSource() {
        return source;
    }

    /**
     * Package-private setters keep changes to parsed icons inside this package.
     */
    void setSource(String source) {
        this.source = source;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    // endregion
}
