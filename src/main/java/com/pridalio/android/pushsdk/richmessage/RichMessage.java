/*
 * Gathers the optional rich parts of a notification, namely media, large icon, group and buttons,
 * from one JSON object. Each part is parsed by its own from factory and kept only if that factory
 * returns non-null, apart from buttons, whose list keeps null entries.
 */
package com.pridalio.android.pushsdk.richmessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichMessage {

    /* ********************************************************************************************
     * Factory method definitions
     * ******************************************************************************************** */

    public static RichMessage from(JSONObject json) {
        // from never returns null; a null or empty JSON gives a RichMessage with all four fields
        // null.
        RichMessage richMessage = new RichMessage();

        if (json != null) {
            // A present but invalid media object leaves media null instead of failing the whole
            // message.
            if (json.has("media")) {
                MediaInfo media = MediaInfo.from(json.optJSONObject("media"));
                if (media != null) {
                    richMessage.setMedia(media);
                }
            }

            // The list is made even for an empty array, so null means no "buttons" key while an
            // empty list means zero buttons.
            if (json.optJSONArray("buttons") != null) {
                final JSONArray buttons = json.optJSONArray("buttons");
                final int count = buttons.length();

                richMessage.setButtons(new ArrayList<ButtonInfo>());
                for (int i = 0; i < count; i++) {
                    // ButtonInfo.from returns null for a rejected button and that null is still
                    // added, so list index i matches JSON index i; with two buttons where the
                    // second has no name, the list is [button, null].
                    richMessage.getButtons().add(ButtonInfo.from(buttons.optJSONObject(i)));
                }
            }

            // As with media, a group without a key is dropped and group stays null.
            if (json.has("group")) {
                GroupInfo group = GroupInfo.from(json.optJSONObject("group"));
                if (group != null) {
                    richMessage.setGroup(group);
                }
            }

            if (json.has("largeIcon")) {
                LargeIconInfo icon = LargeIconInfo.from(json.optJSONObject("largeIcon"));
                if (icon != null) {
                    richMessage.setLargeIcon(icon);
                }
            }
        }

        return richMessage;
    }

    /* ********************************************************************************************
     * Member variables
     * ******************************************************************************************** */

    private MediaInfo media;

    private LargeIconInfo largeIcon;

    private GroupInfo group;

    /**
     * Null when the JSON had no buttons array; otherwise may contain null entries.
     */
    private List<ButtonInfo> buttons;

    /* ********************************************************************************************
     * Constructor definitions
     * ******************************************************************************************** */

    // region Constructor definitions

    public RichMessage() {
        super();
    }

    // endregion

    /* ********************************************************************************************
     * Method definitions
     * ******************************************************************************************** */

    // region Method definitions

    // Base override method definitions (Object)
    @Override
    public String toString() {
        return "RichMessage(media=" + this.getMedia()
                + ", largeIcon=" + this.getLargeIcon()
                + ", group=" + this.getGroup()
                + ", buttons=" + this.getButtons()
                + ")";
    }

    // Setter/Getter method definitions
    public List<ButtonInfo> getButtons() {
        // Returns the stored list itself, so changes by the caller change this message.
        return buttons;
    }

    void setButtons(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public GroupInfo getGroup() {
        return group;
    }

    void setGroup(GroupInfo group) {
        this.group = group;
    }

    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    void setLargeIcon(LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    public MediaInfo getMedia() {
        return media;
    }

    void setMedia(MediaInfo media) {
        this.media = media;
    }

    // endregion
}
