/*
 * Parses and holds the grouping key and description for a notification from rich-message JSON. The
 * from factory returns null when the key is missing or empty, so callers treat null as no group.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.Logger2;

import org.json.JSONObject;

public class GroupInfo {

    /* ********************************************************************************************
     * Factory method definitions
     * ******************************************************************************************** */

    public static GroupInfo from(JSONObject json) {
        GroupInfo result;

        String key = json.optString("key");

        String description = json.optString("description");

        // TextUtils.isEmpty treats null and "" alike, so both reject the group with a logged
        // error.
        if (TextUtils.isEmpty(key)) {
            result = null;
            Logger2.logError("group.key is invalid : " + key);
        } else {
            // With key "promo" and no description, the result is GroupInfo(key=promo,
            // description=).
            result = new GroupInfo(key, (description == null) ? "" : description);
        }

        return result;
    }

    /* ********************************************************************************************
     * Member variables
     * ******************************************************************************************** */

    private String key;

    /**
     * Empty rather than null for any group built by from.
     */
    private String description;

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public GroupInfo(String key, String description) {
        super();

        this.key = key;

        this.description = description;
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (Object)
    @Override
    public String toString() {
        return "GroupInfo(key=" + this.getKey()
                + ", description=" + this.getDescription()
                + ")";
    }

    // Setter/Getter method definitions
    public String getDescription() {
        return description;
    }

    /**
     * Package-private setters keep changes to parsed groups inside this package.
     */
    void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    // endregion
}
