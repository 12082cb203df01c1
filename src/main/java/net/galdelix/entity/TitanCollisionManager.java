/*
 * Server-side lifecycle for titan collision parts: each loaded titan gets one part entity per Part
 * kind, grouped per world. A load event only queues the titan's UUID. The next end-of-tick pass
 * builds its parts. After that, each tick carries entities standing on the titan, then moves the
 * parts to the titan's new pose and respawns any that are missing. A set is discarded when its
 * titan unloads, dies, is removed, changes world or no longer matches the world lookup. Server
 * stop discards everything. Parts call isManaged to find and remove themselves when they are no
 * longer tracked.
 */
package net.galdelix.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.galdelix.util.TitanUtil;

public final class TitanCollisionManager {
    /**
     * Keyed by world identity, not equality. All maps here are touched only from server event
     * callbacks.
     */
    private static final Map<class_3218, WorldState> WORLD_STATES = new IdentityHashMap<>();
    /**
     * Guards against adding every listener a second time if register is called again.
     */
    private static boolean registered;

    private TitanCollisionManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (isCompleteTitan(entity)) {
                // Only the UUID is queued here. The parts are spawned later in tickLevel.
                state(level).pendingOwners.add(entity.method_5667());
            }
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (isCompleteTitan(entity)) {
                removeOwner(level, entity.method_5667());
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3218 level : server.method_3738()) {
                tickLevel(level);
            }
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            for (WorldState state : WORLD_STATES.values()) {
                state.discardAll();
            }
            WORLD_STATES.clear();
        });
    }

    private static boolean isCompleteTitan(class_1297 entity) {
        return entity instanceof class_1309 living && TitanUtil.isCountableTitan(living);
    }

    private static WorldState state(class_3218 level) {
        return WORLD_STATES.computeIfAbsent(level, ignored -> new WorldState());
    }

    private static void tickLevel(class_3218 level) {
        WorldState state = state(level);

        // Titans loaded since the last tick get their collision parts now
        if (!state.pendingOwners.isEmpty()) {
            // The code iterates a copy of the queue and then clears it. An id whose entity is
            // missing, dead or removed at this point is dropped, not retried.
            List<UUID> pending = new ArrayList<>(state.pendingOwners);
            state.pendingOwners.clear();
            for (UUID ownerId : pending) {
                class_1297 entity = level.method_14190(ownerId);
                if (isCompleteTitan(entity) && entity.method_5805() && !entity.method_31481()) {
                    class_1309 titan = (class_1309) entity;
                    // computeIfAbsent keeps a titan that loads twice from getting a second set of
                    // parts.
                    state.sets.computeIfAbsent(ownerId, ignored -> TitanCollisionSet.create(level, titan));
                }
            }
        }

        Iterator<Map.Entry<UUID, TitanCollisionSet>> iterator = state.sets.entrySet().iterator();
        while (iterator.hasNext()) {
            TitanCollisionSet set = iterator.next().getValue();
            class_1309 owner = set.owner;
            // The set is dropped if the owner is dead or removed, has moved to another world, or
            // its UUID now resolves to a different entity instance.
            if (!owner.method_5805() || owner.method_31481() || owner.method_37908() != level || level.method_14190(owner.method_5667()) != owner) {
                set.discard();
                iterator.remove();
                continue;
            }
            set.tick();
        }
    }

    /**
     * Also removes the pending id, so a titan that loads and unloads within one tick never spawns
     * parts.
     */
    private static void removeOwner(class_3218 level, UUID ownerId) {
        WorldState state = WORLD_STATES.get(level);
        if (state == null) {
            return;
        }
        state.pendingOwners.remove(ownerId);
        TitanCollisionSet set = state.sets.remove(ownerId);
        if (set != null) {
            set.discard();
        }
    }

    static boolean isManaged(TitanCollisionPartEntity part) {
        // For parts outside a server world this always returns true, so only server parts can be
        // judged as orphans.
        if (!(part.method_37908() instanceof class_3218 level)) {
            return true;
        }

        WorldState state = WORLD_STATES.get(level);
        if (state == null) {
            return false;
        }

        class_1309 owner = part.getOwner();
        if (owner == null) {
            return false;
        }

        TitanCollisionSet set = state.sets.get(owner.method_5667());
        // The part counts as managed only if its owner's set holds this exact instance in the slot
        // for its Part kind. A duplicate or replaced part returns false.
        return set != null && set.parts.get(part.getPart()) == part;
    }

    private static final class WorldState {
        private final Map<UUID, TitanCollisionSet> sets = new HashMap<>();
        private final Set<UUID> pendingOwners = new HashSet<>();

        private void discardAll() {
            this.sets.values().forEach(TitanCollisionSet::discard);
            this.sets.clear();
            this.pendingOwners.clear();
        }
    }

    /**
     * Owns the part entities for one titan, at most one per Part kind, plus the pose captured on
     * the previous tick.
     */
    private static final class TitanCollisionSet {
        private final class_3218 level;
        private final class_1309 owner;
        private final EnumMap<TitanCollisionLayout.Part, TitanCollisionPartEntity> parts =
                new EnumMap<>(TitanCollisionLayout.Part.class);
        private TitanCollisionLayout.Pose oldPose;

        private TitanCollisionSet(class_3218 level, class_1309 owner) {
            this.level = level;
            this.owner = owner;
        }

        /**
         * Captures the pose once, spawns every part at it, and keeps that pose as oldPose for the
         * first tick.
         */
        private static TitanCollisionSet create(class_3218 level, class_1309 owner) {
            TitanCollisionSet set = new TitanCollisionSet(level, owner);
            set.oldPose = TitanCollisionLayout.capture(owner);
            for (TitanCollisionLayout.Part kind : TitanCollisionLayout.Part.values()) {
                set.spawn(kind, set.oldPose);
            }
            return set;
        }

        private void spawn(TitanCollisionLayout.Part kind, TitanCollisionLayout.Pose pose) {
            TitanCollisionPartEntity part = new TitanCollisionPartEntity(GaldeLixEntities.TITAN_COLLISION_PART, this.level);
            part.setOwnerAndPart(this.owner, kind);
            part.place(pose);
            this.parts.put(kind, part);
            // If the world rejects the spawn, the entity is dropped from the map and discarded.
            // The next tick finds the slot empty and tries again.
            if (!this.level.method_8649(part)) {
                this.parts.remove(kind);
                part.method_31472();
            }
        }

        private void tick() {
            TitanCollisionLayout.Pose newPose = TitanCollisionLayout.capture(this.owner);
            // Riders are moved before the parts are repositioned, so detection uses the boxes
            // where the entities actually stood.
            this.carrySupportedEntities(this.oldPose, newPose);

            for (TitanCollisionLayout.Part kind : TitanCollisionLayout.Part.values()) {
                TitanCollisionPartEntity part = this.parts.get(kind);
                if (part == null || part.method_31481()) {
                    this.spawn(kind, newPose);
                } else {
                    part.place(newPose);
                }
            }
            // oldPose is updated last, so the next tick measures movement from this tick's pose.
            this.oldPose = newPose;
        }

        // Moves entities standing on top of a part along with the titan's movement between poses
        private void carrySupportedEntities(TitanCollisionLayout.Pose from, TitanCollisionLayout.Pose to) {
            // A set keeps an entity that stands on two parts from being moved twice.
            Set<class_1309> supported = new HashSet<>();
            for (TitanCollisionLayout.Part kind : TitanCollisionLayout.Part.values()) {
                class_238 box = kind.box(from);
                // Each part box is widened by 0.05 on each side. The vertical search runs from
                // 0.20 below the top to 0.35 above it, matching isStandingOn.
                class_238 probe = new class_238(
                        box.field_1323 - 0.05D, box.field_1325 - 0.20D, box.field_1321 - 0.05D,
                        box.field_1320 + 0.05D, box.field_1325 + 0.35D, box.field_1324 + 0.05D
                );
                List<class_1309> candidates = this.level.method_8390(
                        class_1309.class,
                        probe,
                        entity -> entity != this.owner && !this.owner.method_5626(entity)
                );
                for (class_1309 candidate : candidates) {
                    if (TitanCollisionLayout.isStandingOn(candidate, box)) {
                        supported.add(candidate);
                    }
                }
            }

            for (class_1309 entity : supported) {
                class_243 target = TitanCollisionLayout.transformPoint(entity.method_19538(), from, to);
                // The displacement is the target point minus the entity's current position, tagged
                // with the titan's id so that titan's parts do not block the move.
                TitanCollisionPartEntity.moveWithPlatform(entity, this.owner.method_5628(), target.method_1020(entity.method_19538()));
            }
        }

        private void discard() {
            // Only parts not already removed are discarded. The map is then cleared so no stale
            // references remain.
            for (TitanCollisionPartEntity part : this.parts.values()) {
                if (part != null && !part.method_31481()) {
                    part.method_31472();
                }
            }
            this.parts.clear();
        }
    }
}
