// Stand-in for Danny's AoT VillagerTransformTracker: which owner (player name) commands which transformed titan.
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;

public final class VillagerTransformTracker {
    public static final String OWNER_PREFIX = "dannysaot_roar_owner:";
    private record Target(UUID titan, String titanName) {}
    private static final Map<String, Target> ACTIVE = new ConcurrentHashMap<>();

    public static void setActiveTarget(String owner, UUID titan, String titanName) { ACTIVE.put(owner, new Target(titan, titanName)); }

    public static void clearActiveTarget(String owner) { ACTIVE.remove(owner); }

    public static UUID getActiveTarget(String owner) {
        Target t = ACTIVE.get(owner);
        return t == null ? null : t.titan();
    }

    public static String getOwnerName(class_1297 entity) {
        for (String tag : entity.method_5752()) if (tag.startsWith(OWNER_PREFIX)) return tag.substring(OWNER_PREFIX.length());
        return null;
    }
}
