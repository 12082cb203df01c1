// Stand-in for Danny's AoT TitanPowerData: which entity (player or villager, by UUID) holds which titan power; one record per server.
package daot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.class_3218;

public final class TitanPowerData {
    private static final Map<Object, TitanPowerData> BY_SERVER = new WeakHashMap<>();
    private final Map<UUID, TitanPowerType> powers = new LinkedHashMap<>();

    public static synchronized TitanPowerData get(class_3218 world) {
        Object key = world.method_8503();
        return BY_SERVER.computeIfAbsent(key == null ? world : key, k -> new TitanPowerData());
    }

    public synchronized TitanPowerType getPower(UUID holder) { return powers.get(holder); }

    public synchronized void setPower(UUID holder, TitanPowerType power) { powers.put(holder, power); }

    public synchronized TitanPowerType removePower(UUID holder) { return powers.remove(holder); }

    public synchronized UUID getPlayerWithPower(TitanPowerType power) {
        for (Map.Entry<UUID, TitanPowerType> e : powers.entrySet()) if (e.getValue() == power) return e.getKey();
        return null;
    }

    public synchronized boolean playerHoldsPower(UUID holder, TitanPowerType power) { return powers.get(holder) == power; }
}
