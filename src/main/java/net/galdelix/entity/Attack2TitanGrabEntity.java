/*
 * Keeps an invisible, rideable holder at a fixed point in front of a parent Attack2TitanEntity so
 * that a grabbed entity can sit on it. Parent tracking, persistence and per-call positioning
 * follow the same scheme as the eye hitbox: tracked UUID, cached instance, a renderer position on
 * the method_8608 side, a recent synced position otherwise, and a yaw-rotated static offset as
 * fallback. The holder refuses all damage, accepts any rider and centres that rider vertically on
 * itself through method_24829. allowDismount is only stored and exposed here; no method of this
 * class reads it.
 */
package net.galdelix.entity;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Attack Titan 2.0 grab hitbox — an invisible, solid entity that holds grabbed players and mobs.
 */
public class Attack2TitanGrabEntity extends class_1308 {
    /**
     * Empty until setParentTitan or method_5749 sets it; getParentTitan falls back to this UUID
     * when the cache is missing or invalid.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Attack2TitanGrabEntity.class, class_2943.field_13313);

    /**
     * Cleared by getParentTitan once method_5805 is false or method_31481 is true.
     */
    private Attack2TitanEntity cachedParent;

    // Whether dismounting is currently allowed
    private boolean allowDismount = false;

    // Position offset from parent titan body centre
    private static final double GRAB_HEIGHT_OFFSET = 9.0;


    // ── Helper accessors for clients ─────────────────────────
    public static Attack2TitanGrabEntity getClientInstance(int parentEntityId) {
        // Returns null when no holder has registered for that parent id; entries are added in
        // method_5773 and removed in method_5650.
        return clientInstances.get(parentEntityId);
    }

    // ── Client-side renderer position ────────────────────────
    private static final Map<Integer, Attack2TitanGrabEntity> clientInstances = new ConcurrentHashMap<>();
    /**
     * Set by setRendererPosition and consumed by the next method_5773, so each renderer position
     * holds for a single call.
     */
    private boolean rendererPositionedThisTick = false;

    public void setRendererPosition(double x, double y, double z) {
        // The given y is a centre: with method_17682 of 2.0, a centre of 100.0 gives a base y of
        // 99.0.
        double ny = y - this.method_17682() / 2.0;
        this.method_5814(x, ny, z);
        // The same coordinates go into field_6014, field_6036 and field_5969 so those fields don't
        // keep the old position.
        this.field_6014 = x;
        this.field_6036 = ny;
        this.field_5969 = z;
        rendererPositionedThisTick = true;
    }

    // ── Server→Client position sync ──────────────────────────
    private double syncedX, syncedY, syncedZ;
    /**
     * -1 means no sync yet; hasFreshSync treats it as stale.
     */
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10;

    /** Called by the packet handler when the server sends a position update. */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // Stamped with method_8510 so hasFreshSync can measure the age of the synced coordinates.
        this.lastSyncTick = method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // A stamp of 100 stays fresh up to a counter of 109; the >= 0 test keeps the -1 default
        // from passing while the counter is low.
        return lastSyncTick >= 0 && (method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    /** Position derived from static offsets relative to parent (fallback when no fresh sync). */
    private void positionFromStaticOffset(Attack2TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        // The forward distance of 4.0 is written inline: at 0 degrees the holder sits at z+4.0, at
        // 180 degrees at z-4.0, always 9.0 above the parent's base y.
        double fwdX = -Math.sin(yawRad) * 4.0;
        double fwdZ =  Math.cos(yawRad) * 4.0;
        this.method_5814(
                parent.method_23317() + fwdX,
                parent.method_23318() + GRAB_HEIGHT_OFFSET,
                parent.method_23321() + fwdZ
        );
    }

    public Attack2TitanGrabEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The empty default leaves a new holder without a parent until one is set.
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 1.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    public boolean isDismountAllowed() {
        return allowDismount;
    }

    /**
     * Only stored; nothing in this class changes behaviour based on it.
     */
    public void setDismountAllowed(boolean allowed) {
        this.allowDismount = allowed;
    }

    public void setParentTitan(Attack2TitanEntity titan) {
        // The UUID goes to tracked data for lookups and persistence; the instance is cached for
        // immediate use.
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Lookup order: a valid cached instance, then a UUID lookup on a class_3218 level requiring
     * method_5805, then a scan within 50 of the bounding box when method_8608 is true, and
     * otherwise null.
     */
    public Attack2TitanEntity getParentTitan() {
        if (cachedParent != null) {
            if (cachedParent.method_5805() && !cachedParent.method_31481()) {
                return cachedParent;
            }
            cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        var uuid = parentUUID.get();

        if (method_37908() instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Attack2TitanEntity titan && titan.method_5805()) {
                this.cachedParent = titan;
                return titan;
            }
        }

        if (method_37908().method_8608()) {
            for (class_1297 entity : method_37908().method_18467(Attack2TitanEntity.class,
                    this.method_5829().method_1014(50.0))) {
                if (entity instanceof Attack2TitanEntity titan && titan.method_5667().equals(uuid)) {
                    this.cachedParent = titan;
                    return titan;
                }
            }
        }

        return null;
    }

    @Override protected void method_5958() {}
    @Override public void method_6007() {}
    protected void ageBoundaryReached() {}
    public int getExperienceReward() { return 0; }
    @Override public int method_5850() { return 0; }
    @Override public int method_5978() { return 0; }
    /**
     * These overrides switch off the inherited behaviour or return 0; method_5759 ignores incoming
     * coordinates, so position comes only from method_5773 and the setters.
     */
    @Override public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

    @Override
    protected boolean method_5818(class_1297 entity) {
        // Any entity is accepted, with no limit set here on who or how many.
        return true;
    }

    @Override
    public class_243 method_24829(class_1309 entity) {
        // Centre the rider vertically on the grab entity
        double riderFootOffset = entity.method_17682() / 2.0;
        // Example: holder at y 100 with method_17682 of 2.0, rider with method_17682 of 1.8 gives
        // 100 + 1.0 - 0.9 = 100.1, so both middles sit at 101.0.
        return new class_243(
                this.method_23317(),
                this.method_23318() + this.method_17682() / 2.0 - riderFootOffset,
                this.method_23321()
        );
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Every damage source is refused, so the holder can't be destroyed by hits.
        return false;
    }

    @Override
    public void method_5773() {
        // Base tick only, no living-entity tick
        this.method_5670();

        Attack2TitanEntity parent = getParentTitan();
        if (parent == null) {
            // Without a parent, the holder is removed where method_8608 is false once field_6012
            // exceeds 20; until then it waits for the lookup to succeed.
            if (!method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (method_37908().method_8608()) {
            // Unlike the eye, nothing is pruned here on each call; stale entries are removed in
            // method_5650 instead.
            clientInstances.put(parent.method_5628(), this);
            if (rendererPositionedThisTick) {
                rendererPositionedThisTick = false;
            } else {
                positionFromStaticOffset(parent);
            }
        } else {
            if (hasFreshSync()) {
                // Synced y is a centre, so half of method_17682 is subtracted, as in
                // setRendererPosition.
                this.method_5814(syncedX, syncedY - this.method_17682() / 2.0, syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }
    }

    // ── NBT persistence ──────────────────────────────────────
    @Override
    public void method_5652(class_2487 compound) {
        super.method_5652(compound);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        // Saves "ParentTitan" only when a parent UUID is set.
        parentUUID.ifPresent(uuid -> compound.method_25927("ParentTitan", uuid));
    }

    @Override
    public void method_5749(class_2487 compound) {
        super.method_5749(compound);
        if (compound.method_25928("ParentTitan")) {
            // Only the UUID is restored; the cached instance stays null until getParentTitan
            // resolves it.
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(compound.method_25926("ParentTitan")));
        }
    }

    // ── Client-side cleanup ──────────────────────────────────
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (method_37908().method_8608()) {
            Attack2TitanEntity parent = getParentTitan();
            if (parent != null) {
                // Removes the entry by the parent's id, then by identity, so this holder leaves
                // the map even when the parent can no longer be resolved.
                clientInstances.remove(parent.method_5628());
            }
            clientInstances.values().removeIf(e -> e == this);
        }
        // The super call runs after the map cleanup, whichever side this runs on.
        super.method_5650(reason);
    }
}
