/*
 * Holds a player's level with optional channel and character ids and flattens them into a map,
 * which LoginRequest sends as user metadata.
 */
package com.pridalio.android.gamebase.analytics.data;

import java.util.HashMap;
import java.util.Map;

public class GameUserData {
    public int userLevel;
    public String channelId;
    public String characterId;

    private GameUserData() {
    }

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("userLevel", userLevel);

        // Null or empty ids are left out, while userLevel is always present.
        if (channelId != null && !channelId.isEmpty()) {
            map.put("channelId", channelId);
        }
        if (characterId != null && !characterId.isEmpty()) {
            map.put("characterId", characterId);
        }

        return map;
    }
}
