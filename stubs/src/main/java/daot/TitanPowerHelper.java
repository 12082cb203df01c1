// Stand-in for Danny's AoT TitanPowerHelper: moving titan powers between villagers, players and titans
// (eating, killing a powered villager, granting, reverting a pure titan to human) and telling clients about powered entities.
package daot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class TitanPowerHelper {
    private static final Map<Integer, TitanPowerType> POWERED_ENTITIES = new ConcurrentHashMap<>();

    public static void broadcastPowerAdd(class_3218 level, int entityId, TitanPowerType power) { POWERED_ENTITIES.put(entityId, power); }

    public static void broadcastPowerRemoval(class_3218 level, int entityId) { POWERED_ENTITIES.remove(entityId); }

    public static TitanPowerType getBroadcastPower(int entityId) { return POWERED_ENTITIES.get(entityId); }

    /** The player steering the titan (or the player itself) that dealt a kill, or null. */
    public static class_3222 getShifterDriver(class_1297 killer, class_3218 level) {
        if (killer instanceof class_3222 player) return player;
        if (killer == null) return null;
        class_1297 titan = killer;
        Object parent = DaotCalls.call(killer, "getParentTitan");
        if (parent instanceof class_1297 p) titan = p;
        if (titan.method_5642() instanceof class_3222 driver) return driver;
        for (class_1297 passenger : titan.method_5685()) if (passenger instanceof class_3222 driver) return driver;
        return null;
    }

    public static boolean isPureTitan(class_1297 entity) {
        return entity instanceof TitanEntity && !(entity instanceof ShifterTitan);
    }

    public static void handleEatingCompletion(class_1588 titan, class_1309 target, class_3218 level) {
        class_3222 eater = getShifterDriver(titan, level);
        if (target instanceof class_1646 villager) {
            tryShifterInheritFromVillager(titan, villager, level);
            if (villager.method_5805()) villager.method_5768();
            return;
        }
        if (target instanceof class_3222 victim) {
            TitanPowerData data = TitanPowerData.get(level);
            TitanPowerType power = data.getPower(victim.method_5667());
            if (victim.method_5805()) victim.method_5643(titan.method_48923().method_48812(titan), Float.MAX_VALUE);
            if (power != null && eater != null && !victim.method_5805()) {
                data.removePower(victim.method_5667());
                victim.method_5738(power.getTagName());
                grantPowerToPlayer(eater, power, level);
                if (isPureTitan(titan)) revertPlayerToHuman(eater, titan, level);
            }
            return;
        }
        if (target.method_5805()) target.method_5768();
    }

    public static boolean tryShifterInheritFromVillager(class_1297 killer, class_1646 villager, class_3218 level) {
        TitanPowerData data = TitanPowerData.get(level);
        TitanPowerType power = data.getPower(villager.method_5667());
        class_3222 player = getShifterDriver(killer, level);
        if (power == null || player == null) return false;
        data.removePower(villager.method_5667());
        broadcastPowerRemoval(level, villager.method_5628());
        grantPowerToPlayer(player, power, level);
        return true;
    }

    public static void grantPowerToPlayer(class_3222 player, TitanPowerType power, class_3218 level) {
        TitanPowerData data = TitanPowerData.get(level);
        for (TitanPowerType other : TitanPowerType.values()) {
            if (other != power && data.playerHoldsPower(player.method_5667(), other)) player.method_5738(other.getTagName());
        }
        data.setPower(player.method_5667(), power);
        player.method_5780(power.getTagName());
        player.method_7353(class_2561.method_43470("You inherited the power of the " + power.getDisplayName() + "."), false);
    }

    private static void revertPlayerToHuman(class_3222 player, class_1588 titan, class_3218 level) {
        if (player.method_5854() == titan) player.method_5848();
        player.method_5648(false);
        titan.method_31472();
    }
}
