/*
 * Caches each player's titan power string by UUID in a concurrent map. get returns "NONE" for
 * players with no entry, and hasTitanPower treats both a missing entry and a stored "NONE" as
 * having no power.
 */
package net.galdelix.data;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TitanPowerClientData {
    private static final ConcurrentHashMap<UUID, String> playerTitanPowers = new ConcurrentHashMap<>();

    public static void set(UUID playerUUID, String titanPower) {
        playerTitanPowers.put(playerUUID, titanPower);
    }

    public static String get(UUID playerUUID) {
        return playerTitanPowers.getOrDefault(playerUUID, "NONE");
    }

    public static void clear(UUID playerUUID) {
        playerTitanPowers.remove(playerUUID);
    }

    public static boolean hasTitanPower(UUID playerUUID) {
        String power = playerTitanPowers.get(playerUUID);
        return power != null && !power.equals("NONE");
    }

    public static void clearAll() {
        playerTitanPowers.clear();
    }
}
