/*
 * Lets the local player ride the moving parts of a large entity. At the end of each client tick it
 * finds the living owners of collision part entities and captures each owner's current pose. It
 * compares that pose with the one stored on the previous tick. If the player was standing on any
 * part box in the old pose, the player is moved by the displacement that maps their position from
 * the old pose to the new one. Stored poses are keyed by entity id and dropped when the world
 * changes or the owner is no longer present.
 */
package net.galdelix.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.galdelix.entity.TitanCollisionLayout;
import net.galdelix.entity.TitanCollisionPartEntity;

public final class TitanCollisionClientManager {
    /**
     * Poses are stored by entity id, and ids are only meaningful within one level.
     */
    private static final Map<Integer, TitanCollisionLayout.Pose> OLD_POSES = new HashMap<>();
    private static class_638 previousLevel;
    private static boolean registered;

    private TitanCollisionClientManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ClientTickEvents.END_CLIENT_TICK.register(TitanCollisionClientManager::tick);
    }

    private static void tick(class_310 minecraft) {
        class_638 level = minecraft.field_1687;
        class_746 player = minecraft.field_1724;
        if (level == null || player == null) {
            OLD_POSES.clear();
            previousLevel = null;
            return;
        }
        // Switching levels clears the stored poses, so a reused id in the new level is never
        // compared with a pose from the old one.
        if (level != previousLevel) {
            OLD_POSES.clear();
            previousLevel = level;
        }

        // Several parts can share one owner, and the map keeps each owner once.
        Map<Integer, class_1309> owners = new HashMap<>();
        for (class_1297 entity : level.method_18112()) {
            if (!(entity instanceof TitanCollisionPartEntity part)) {
                continue;
            }
            class_1309 owner = part.getOwner();
            if (owner != null && owner.method_5805() && !owner.method_31481()) {
                owners.put(owner.method_5628(), owner);
            }
        }

        Set<Integer> presentOwners = new HashSet<>(owners.keySet());
        boolean carried = false;
        for (Map.Entry<Integer, class_1309> entry : owners.entrySet()) {
            class_1309 owner = entry.getValue();
            TitanCollisionLayout.Pose current = TitanCollisionLayout.capture(owner);
            // The current pose is stored even when the owner is skipped below, so the next tick
            // always compares against this tick.
            TitanCollisionLayout.Pose old = OLD_POSES.put(entry.getKey(), current);
            // An owner with no previous pose is only recorded. Once the player has been carried,
            // the remaining owners just get their poses updated, so the player is moved at most
            // once per tick.
            if (carried || old == null || owner.method_5626(player)) {
                continue;
            }
            for (TitanCollisionLayout.Part kind : TitanCollisionLayout.Part.values()) {
                if (TitanCollisionLayout.isStandingOn(player, kind.box(old))) {
                    // The player's position is mapped from the old pose to the current one, and
                    // only the difference is passed on as the movement.
                    class_243 target = TitanCollisionLayout.transformPoint(player.method_19538(), old, current);
                    TitanCollisionPartEntity.moveWithPlatform(player, owner.method_5628(), target.method_1020(player.method_19538()));
                    carried = true;
                    break;
                }
            }
        }
        // Poses of owners not found this tick are removed.
        OLD_POSES.keySet().retainAll(presentOwners);
    }
}
