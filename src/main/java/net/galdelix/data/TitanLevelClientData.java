/*
 * Holds the latest level and current XP for each player UUID in a concurrent map, replacing the
 * whole entry on each set; get returns a new level-0, zero-XP object for absent players and does
 * not store it.
 */
package net.galdelix.data;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TitanLevelClientData {
    private static final ConcurrentHashMap<UUID, Data> dataMap = new ConcurrentHashMap<>();

    public static void set(UUID playerUuid, int level, float currentXp) {
        dataMap.put(playerUuid, new Data(level, currentXp));
    }

    public static Data get(UUID playerUuid) {
        return dataMap.getOrDefault(playerUuid, new Data(0, 0.0f));
    }

    public static void clear(UUID playerUuid) {
        dataMap.remove(playerUuid);
    }

    public static class Data {
        public final int level;
        public final float currentXp;

        public Data(int level, float currentXp) {
            this.level = level;
            this.currentXp = currentXp;
        }
    }
}
