/*
 * Holds a level-up record (the level, plus an optional time and ids) and flattens it into the map
 * that LevelUpRequest sends as user metadata.
 */
package com.pridalio.android.gamebase.analytics.data;

import java.util.HashMap;
import java.util.Map;

public class LevelUpData {
    public int userLevel;
    /**
     * Defaults to -1 as a not-set marker, so toMap includes levelUpTime only when it is zero or
     * greater.
     */
    public long levelUpTime = -1L;
    public String channelId;
    public String characterId;

    private LevelUpData() {
    }

    public LevelUpData(int userLevel) {
        this.userLevel = userLevel;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("userLevel", userLevel);
        if (levelUpTime >= 0L) {
            map.put("levelUpTime", levelUpTime);
        }

        if (channelId != null && !channelId.isEmpty()) {
            map.put("channelId", channelId);
        }
        if (characterId != null && !characterId.isEmpty()) {
            map.put("characterId", characterId);
        }

        return map;
    }
}
