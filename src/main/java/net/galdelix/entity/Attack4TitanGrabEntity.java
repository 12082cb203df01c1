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
 * Mob that stands in for the parent titan's grab point and carries a passenger there. Unlike the
 * eye, it refuses all damage and skips the mob tick.
 */
public class Attack4TitanGrabEntity extends class_1308 {
    // ── Sync data ───────────────────────────────────────────────────────────

    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
        class_2945.method_12791(Attack4TitanGrabEntity.class, class_2943.field_13313);

    /**
     * Not saved. It is rebuilt from DATA_PARENT_UUID on demand, which is also what lets clients
     * resolve the parent.
     */
    private Attack4TitanEntity cachedParent;
    private boolean allowDismount = false;

    /**
     * World-Y offset from the parent titan's origin to the grab entity.
     * 伪グラブエンティティのワールドY位置 = titan origin + GRAB_HEIGHT_OFFSET
     * (Fallback when no live snapshot has been received yet)
     */
    private static final double GRAB_HEIGHT_OFFSET = 9.0;

    /**
     * Client-side registry of active grab entity instances, keyed by the parent
     * titan's entity ID.  The server never populates this map.
     */
    private static final Map<Integer, Attack4TitanGrabEntity> clientInstances = new ConcurrentHashMap<>();

    /**
     * Returns the client-side grab entity instance for the parent titan whose
     * entity ID is <em>parentEntityId</em>, or {@code null} if none is active.
     */
    public static Attack4TitanGrabEntity getClientInstance(int parentEntityId) {
        return clientInstances.get(parentEntityId);
    }

    private boolean rendererPositionedThisTick = false;
    
    /**
     * Sets this entity's current and previous position from the renderer, centred
     * vertically on the given point, so the next tick skips the fallback positioning.
     */
    public void setRendererPosition(double x, double y, double z) {
        // Example: with method_17682() = 2.0 and y = 50 the entity sits at 49, so the hitbox spans
        // 49 to 51.
        double cy = y - this.method_17682() / 2.0;
        this.method_5814(x, cy, z);
        this.field_6014 = x;
        this.field_6036 = cy;
        this.field_5969 = z;
        // Cleared by the next client tick, so a renderer position holds for one tick only.
        this.rendererPositionedThisTick = true;
    }

    // ── Position snapshot ──

    /** World-space hand position from the last received snapshot. */
    private double syncedX, syncedY, syncedZ;

    /**
     * Stores the latest hand world position received from a snapshot
     * and records the tick it arrived on.
     */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // Uses this entity's level time. Only the server branch of method_5773 checks it.
        this.lastSyncTick = method_37908().method_8510();
    }

    /** Local-tick of the most recent position snapshot (-1 = never received). */
    private long lastSyncTick = -1L;

    /** How many ticks a snapshot is considered fresh. */
    private static final int SYNC_TIMEOUT_TICKS = 10;

    private boolean hasFreshSync() {
        // A snapshot stamped at tick 100 is used through tick 109; at 110 the static offset takes
        // over.
        return lastSyncTick >= 0 && method_37908().method_8510() - lastSyncTick < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Fallback position when no live snapshot is available.
     * Places the grab entity at a fixed offset in the direction the parent
     * is facing, raised by {@link #GRAB_HEIGHT_OFFSET}.
     */
    private void positionFromStaticOffset(Attack4TitanEntity parent) {
        // Yaw 0 puts the entity at (0, 9.0, 4.0) from the parent origin, and yaw 90 at (-4.0, 9.0,
        // ~0). Y is not centred here, unlike the synced path.
        final float yawRad = (float) Math.toRadians(parent.field_6283);
        final double fwdX = -Math.sin(yawRad) * 4.0;
        final double fwdZ =  Math.cos(yawRad) * 4.0;
        this.method_5814(
            parent.method_23317() + fwdX,
            parent.method_23318() + GRAB_HEIGHT_OFFSET,
            parent.method_23321() + fwdZ);
    }

    // ── Constructor ─────────────────────────────────────────────────────────

    public Attack4TitanGrabEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299)entityType, level);
        this.field_5960 = true;   // persistent — never despawned by mob spawning system
        this.method_5684(true);   // invulnerable
        this.method_5648(true);   // invisible
        this.method_18382();
    }

    // ── Synced data registration ─────────────────────────────────────────────

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

    // ── AI & movement ────────────────────────────────────────────────────────

    public boolean method_5974(double distanceToClosestPlayer) {
        return false; // never despawn due to player distance
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 1.0)
            .method_26868(class_5134.field_23719, 0.0); // cannot move on its own
    }

    public boolean isDismountAllowed() {
        return allowDismount;
    }

    public void setDismountAllowed(boolean allowed) {
        this.allowDismount = allowed;
    }

    // ── Parent titan management ──────────────────────────────────────────────

    /** Binds this pseudo-entity to {@code titan} via synced entity data. */
    public void setParentTitan(Attack4TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Returns the parent titan, resolving it from level entity storage on the server
     * or from a spatial query on the client.  Returns {@code null} if not linked or not found.
     */
    public Attack4TitanEntity getParentTitan() {
        // Use the cached parent while it is still alive
        if (this.cachedParent != null) {
            if (this.cachedParent.method_5805() && !this.cachedParent.method_31481()) return this.cachedParent;
            this.cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        // No UUID means no parent. On the server that leads to removal after the grace period in
        // method_5773.
        if (parentUUID.isEmpty()) return null;
        UUID uuid = parentUUID.get();

        // Server: resolve by UUID from the level
        class_1937 level = this.method_37908();
        if (level instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Attack4TitanEntity titan && titan.method_5805()) {
                this.cachedParent = titan;
                return titan;
            }
        }

        // Client: search for the parent by UUID
        if (this.method_37908().method_8608()) {
            // The client only scans within 50 of this entity's box, so a parent farther away
            // resolves to null.
            for (class_1297 entity : this.method_37908().method_18467(
                    Attack4TitanEntity.class,
                    this.method_5829().method_1014(50.0))) {
                if (entity instanceof Attack4TitanEntity titan && titan.method_5667().equals(uuid)) {
                    this.cachedParent = titan;
                    return titan;
                }
            }
        }
        return null;
    }

    // ── Completely inert overrides ────────────────────────────────────────────

    protected void method_5958() { /* no AI goals */ }

    public void method_6007() { /* no AI tasks */ }

    protected void ageBoundaryReached() { /* no baby mechanic */ }

    public int getExperienceReward() { return 0; }

    public int method_5850() { return 0; }

    public int method_5978() { return 0; }

    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        // position is driven by tick, not by tracked updates
    }

    protected boolean method_5818(class_1297 passenger) { return true; }

    /**
     * Example: at y = 100 with method_17682() = 2.0 and a passenger of height 1.8, the passenger
     * sits at 100.1, so its centre is at 101 like this entity's.
     */
    public class_243 method_24829(class_1309 entity) {
        // Centre the passenger vertically on this entity's centre.
        return new class_243(
            this.method_23317(),
            this.method_23318() + this.method_17682() / 2.0 - entity.method_17682() / 2.0,
            this.method_23321()
        );
    }

    @Override
    public boolean method_5863() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Every source is refused, including those the eye reacts to.
        return false; // invulnerable
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @Override
    public void method_5773() {
        // Only the base entity tick runs; super.method_5773() is deliberately not called,
        // so no mob or living-entity logic moves this entity.
        method_5670();
        Attack4TitanEntity parent = getParentTitan();
        if (parent == null) {
            // Gives the parent link just over 20 ticks of field_6012 to resolve before the server
            // removes this entity. Clients keep it and wait.
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (this.method_37908().method_8608()) {
            // ── Client ────────────────────────────────────────────────────────
            clientInstances.put(parent.method_5628(), this);

            // A renderer position holds for one tick. Without another call, the next tick uses the
            // static offset.
            if (rendererPositionedThisTick) {
                // Already positioned by the renderer this tick
                rendererPositionedThisTick = false;
            } else {
                // Fallback positioning based on parent's static offset + height
                positionFromStaticOffset(parent);
            }
        } else {
            // ── Server ────────────────────────────────────────────────────────
            if (hasFreshSync()) {
                // Centre on the last synced hand position
                this.method_5814(syncedX, syncedY - this.method_17682() / 2.0, syncedZ);
            } else {
                // No fresh snapshot: calculate from parent's static offset + height
                positionFromStaticOffset(parent);
            }
        }
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    @Override
    public void method_5652(class_2487 compound) {
        super.method_5652(compound);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        // The key is written only while a parent is linked. On load, a missing key leaves the UUID
        // empty.
        parentUUID.ifPresent(uuid -> compound.method_25927("ParentTitan", uuid));
    }

    @Override
    public void method_5749(class_2487 compound) {
        super.method_5749(compound);
        if (compound.method_25928("ParentTitan")) {
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(compound.method_25926("ParentTitan")));
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Only the client keeps the map, so only the client needs to unregister here.
        if (this.method_37908().method_8608()) {
            Attack4TitanEntity parent = getParentTitan();
            if (parent != null) {
                clientInstances.remove(parent.method_5628());
            }
            // Removal by parent id needs the parent still resolvable. This identity sweep also
            // clears the entry when it is not, or when this entity sits under an id the lookup no
            // longer finds.
            clientInstances.values().removeIf(e -> e == this);
        }
        super.method_5650(reason);
    }
}
