/*
 * Parses and holds one notification button from rich-message JSON: a label, an action type, and an
 * optional link and reply hint. The from factory returns null for a button that has no name or
 * whose type can't be parsed, so callers must expect null entries.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.Logger2;

import org.json.JSONObject;

public class ButtonInfo {

    /* ********************************************************************************************
     * Constant definitions
     * ******************************************************************************************** */

    public enum ButtonType {
        UNKNOWN,
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS,
        ;

        /**
         * Matching is exact and case-sensitive through valueOf, so "OPEN_URL" maps to OPEN_URL
         * while "open_url" becomes UNKNOWN with a logged exception.
         */
        public static ButtonType fromString(String buttonType) {
            ButtonType result;

            // Null and empty both give UNKNOWN, with an error logged instead of an exception.
            if (TextUtils.isEmpty(buttonType)) {
                result = ButtonType.UNKNOWN;
                Logger2.logError("richMessage.buttons.buttonType MUST NOT be null or empty");
            } else {
                try {
                    result = ButtonType.valueOf(buttonType);
                } catch (IllegalArgumentException e) {
                    result = ButtonType.UNKNOWN;
                    Logger2.logException("Invalid richMessage.buttons.buttonType=" + buttonType, e);
                }
            }

            return result;
        }
    }

    /**
     * optString yields an empty string for missing keys, so a valid button can have an empty link
     * or hint but never a null one.
     */
    public static ButtonInfo from(JSONObject json) {
        ButtonInfo result = null;

        String name = json.optString("name");

        // The type is parsed before validation, so an empty type logs from fromString even when
        // the name check also fails.
        ButtonType buttonType = ButtonType.fromString(json.optString("buttonType"));

        String link = json.optString("link");

        String replyHint = json.optString("hint");

        // The name is checked first, so a button with neither name nor valid type logs only the
        // name error here.
        if (TextUtils.isEmpty(name)) {
            Logger2.logError("button.name is invalid : " + name);
        } else if (buttonType == ButtonType.UNKNOWN) {
            Logger2.logError("button.buttonType is unknown");
        } else {
            result = new ButtonInfo(name, buttonType, link, replyHint);
        }

        return result;
    }

    /* ********************************************************************************************
     * Member variables
     * ******************************************************************************************** */

    private String name;

    /**
     * Never null for a button built by from; UNKNOWN is rejected there.
     */
    private ButtonType buttonType;

    private String link;

    private String replyHint;

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public ButtonInfo(String name, ButtonType buttonType, String link, String replyHint) {
        super();

        this.name = name;

        this.buttonType = buttonType;

        this.link = link;

        this.replyHint = replyHint;
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (Object)
    @Override
    public String toString() {
        return "ButtonInfo(name=" + this.getName()
                + ", buttonType=" + this.getButtonType()
                + ", link=" + this.getLink()
                + ", replyHint=" + this.getReplyHint()
                + ")";
    }

    // Setter/Getter method definitions
    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Setters are package-private, so only code in this package can change a parsed button.
     */
    void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getReplyHint() {
        return replyHint;
    }

    void setReplyHint(String replyHint) {
        this.replyHint = replyHint;
    }

    // endregion
}
