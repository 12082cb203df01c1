// Stand-in for Danny's AoT BloodlineClientData: bloodlines as last synced to the client, by player UUID.
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BloodlineClientData {
    private static final Map<UUID, BloodlineType> DATA = new ConcurrentHashMap<>();

    public static BloodlineType get(UUID player) { return DATA.getOrDefault(player, BloodlineType.ELDIAN); }

    public static void set(UUID player, BloodlineType type) { DATA.put(player, type); }
}
