/*
 * Holds, per player, the last ODM hook anchors the client reported, after checking them on the
 * server. capture validates each side separately and keeps a side only if it is firmly latched,
 * within range and finite. If neither side is valid, or the player is a spectator, capture removes
 * the player's entry. Snapshots are stamped with world time, and get ignores any older than 10
 * ticks, so readers see only recent hook data.
 */
package net.galdelix.handler;

import daot.network.ODMHookUpdatePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class OdmHookSnapshotTracker {
    /**
     * Compared as a square, so anchors more than 160 blocks from the player are rejected.
     */
    private static final double MAX_VALID_DISTANCE = 160.0D;
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();

    private OdmHookSnapshotTracker() {}

    public static void capture(class_3222 player, ODMHookUpdatePayload payload) {
        // Spectators never keep hook data.
        if (player.method_7325()) {
            clear(player.method_5667());
            return;
        }

        // A side counts only when it is active and neither extending nor retracting.
        Hook left = validatedHook(
                player,
                payload.leftActive() && !payload.leftExtending() && !payload.leftRetracting(),
                payload.leftX(),
                payload.leftY(),
                payload.leftZ(),
                payload.leftHookedEntityId()
        );
        Hook right = validatedHook(
                player,
                payload.rightActive() && !payload.rightExtending() && !payload.rightRetracting(),
                payload.rightX(),
                payload.rightY(),
                payload.rightZ(),
                payload.rightHookedEntityId()
        );

        if (left == null && right == null) {
            clear(player.method_5667());
            return;
        }

        SNAPSHOTS.put(player.method_5667(), new Snapshot(left, right, player.method_37908().method_8510()));
    }

    public static Snapshot get(class_3222 player) {
        Snapshot snapshot = SNAPSHOTS.get(player.method_5667());
        // Captured at world time 1000, a snapshot is still returned at 1010 and ignored from 1011.
        if (snapshot == null || player.method_37908().method_8510() - snapshot.updatedTick() > 10L) {
            return null;
        }
        return snapshot;
    }

    public static void clear(UUID playerUuid) {
        SNAPSHOTS.remove(playerUuid);
    }

    private static Hook validatedHook(class_3222 player, boolean latched, double x, double y, double z, int entityId) {
        // Non-finite coordinates are rejected before any vector or distance maths.
        if (!latched || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return null;
        }

        class_243 anchor = new class_243(x, y, z);
        // Squared distances avoid a square root: 160 squared is 25600.
        if (anchor.method_1025(player.method_19538()) > MAX_VALID_DISTANCE * MAX_VALID_DISTANCE) {
            return null;
        }

        // Negative ids mean no entity; other ids are looked up in the player's own world.
        class_1297 hookedEntity = entityId < 0 ? null : player.method_37908().method_8469(entityId);
        // An entity that is removed, or more than 8 blocks (64 squared) from the anchor, is
        // dropped, but the anchor itself is still kept.
        if (hookedEntity != null && (hookedEntity.method_31481() || hookedEntity.method_19538().method_1025(anchor) > 64.0D)) {
            hookedEntity = null;
        }

        return new Hook(anchor, hookedEntity == null ? -1 : hookedEntity.method_5628());
    }

    public record Snapshot(Hook left, Hook right, long updatedTick) {
        /**
         * Number of valid sides, 0 to 2; snapshots stored by capture always have at least 1.
         */
        public int count() {
            return (left == null ? 0 : 1) + (right == null ? 0 : 1);
        }

        /**
         * The midpoint when both sides are latched, otherwise the single anchor, or null when
         * there is none.
         */
        public class_243 averageAnchor() {
            if (left != null && right != null) {
                return left.anchor().method_1019(right.anchor()).method_1021(0.5D);
            }
            return left != null ? left.anchor() : (right != null ? right.anchor() : null);
        }
    }

    /**
     * entityId is -1 when no valid entity is attached.
     */
    public record Hook(class_243 anchor, int entityId) {}
}
