// Stand-in for Danny's AoT BloodlineData: the server's record of each player's bloodline (one per server, kept in memory; Eldian unless set).
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3218;

public final class BloodlineData {
    private static final Map<Object, BloodlineData> BY_SERVER = new WeakHashMap<>();
    private final Map<UUID, BloodlineType> bloodlines = new ConcurrentHashMap<>();

    public static synchronized BloodlineData get(class_3218 world) {
        Object key = world.method_8503();
        return BY_SERVER.computeIfAbsent(key == null ? world : key, k -> new BloodlineData());
    }

    public BloodlineType getBloodline(UUID player) { return bloodlines.getOrDefault(player, BloodlineType.ELDIAN); }

    public void setBloodline(UUID player, BloodlineType type) {
        bloodlines.put(player, type);
        BloodlineClientData.set(player, type);
    }
}
