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
 * Hand grab entity for the Founding 2 Titan.
 * Holds grabbed NPCs/players as passengers, no physics.
 */
public class Founding2TitanGrabEntity extends class_1308 {

    /**
     * Same parent link as the eye: a synced UUID saved under "ParentTitan". The server discards
     * the entity after 20 ticks if no parent resolves.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
        class_2945.method_12791(Founding2TitanGrabEntity.class, class_2943.field_13313);
    private Founding2TitanEntity cachedParent;
    /**
     * This flag is neither saved nor synced, so it reads false after loading and on the client.
     */
    private boolean allowDismount = false;

    /**
     * The static grab point is 42 up and 18.67 forward along the body yaw, twice the eye's forward
     * distance. At yaw 180 it is parent + (0, 42, -18.67).
     */
    private static final double GRAB_HEIGHT_OFFSET = 42.0;

    // Client-side instances, keyed by the parent titan's entity ID (same lifecycle as eye entity)
    private static final Map<Integer, Founding2TitanGrabEntity> clientInstances = new ConcurrentHashMap<>();
    // Track if renderer set position this tick
    private boolean rendererPositionedThisTick = false;
    private double syncedX, syncedY, syncedZ;
    /**
     * -1 means not synced yet. A sync stays fresh for 10 world ticks, as with the eye.
     */
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10; // Fall back to static offset if no sync received

    /**
     * Get the client-side instance for a specific titan's parent entity ID.
     */
    public static Founding2TitanGrabEntity getClientInstance(int parentEntityId) {
        // The tick never prunes this map. Entries leave only through method_5650 on the client, so
        // a lookup can return null for a titan whose grab has not ticked yet.
        return clientInstances.get(parentEntityId);
    }

    /**
     * Called by the renderer to set position (for accurate camera/rendering tracking).
     * The hitbox is centred on the given y, same convention as the eye entity.
     */
    public void setRendererPosition(double x, double y, double z) {
        // The renderer passes the centre, so half the height is removed to get the base.
        double adjustedY = y - this.method_17682() / 2.0;
        this.method_5814(x, adjustedY, z);
        this.field_6014 = x;
        this.field_6036 = adjustedY;
        this.field_5969 = z;
        // Cleared by the next client tick, which then skips the static fallback once.
        rendererPositionedThisTick = true;
    }

    /**
     * Set position from a server-authoritative sync packet.
     * Same lifecycle as Founding2TitanEyeEntity.
     */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        this.lastSyncTick = this.method_37908().method_8510();
    }

    /**
     * Check if we have a recent position sync from the server.
     */
    private boolean hasFreshSync() {
        return lastSyncTick >= 0 && this.method_37908().method_8510() - lastSyncTick < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Position from static offset (fallback when mounted, first-person, or no sync yet).
     */
    private void positionFromStaticOffset(Founding2TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        double fwdX = -Math.sin(yawRad) * 18.6666666667; // 18.67 blocks forward
        double fwdZ = Math.cos(yawRad) * 18.6666666667;

        this.method_5814(
            parent.method_23317() + fwdX,
            parent.method_23318() + GRAB_HEIGHT_OFFSET,
            parent.method_23321() + fwdZ
        );
    }

    public Founding2TitanGrabEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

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

    public void setDismountAllowed(boolean allowed) {
        this.allowDismount = allowed;
    }

    public void setParentTitan(Founding2TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    public Founding2TitanEntity getParentTitan() {
        if (cachedParent != null) {
            // A dead or removed titan is never returned. The UUID is looked up again instead.
            if (cachedParent.method_5805() && !cachedParent.method_31481()) {
                return cachedParent;
            }
            cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();
        if (this.method_37908() instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Founding2TitanEntity titan && titan.method_5805()) {
                cachedParent = titan;
                return titan;
            }
        }

        if (this.method_37908().method_8608()) {
            // The client scans titans within 128 of this box. Until the parent is within range,
            // this returns null and the tick waits.
            for (class_1297 entity : this.method_37908().method_18467(
                    Founding2TitanEntity.class, this.method_5829().method_1014(128.0))) {
                if (entity instanceof Founding2TitanEntity titan &&
                    titan.method_5667().equals(uuid)) {
                    cachedParent = titan;
                    return titan;
                }
            }
        }

        return null;
    }

    protected void method_5958() {
        // No AI
    }

    public void method_6007() {
        // No movement
    }

    protected void ageBoundaryReached() {
        // Don't age
    }

    public int getExperienceReward() {
        return 0;
    }

    public int method_5850() {
        return 0;
    }

    public int method_5978() {
        return 0;
    }

    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        // Position is driven by the parent titan, ignore interpolation
    }

    @Override
    public void method_5773() {
        // Only the base entity tick; living/mob movement and AI are skipped
        this.method_5670();

        // Unlike the eye and the nape, no rotation is copied from the parent here.
        Founding2TitanEntity parent = getParentTitan();

        if (parent == null) {
            // Client-side: parent not found yet -- wait for tracking
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (this.method_37908().method_8608()) {
            // Register for rendering (same as eye entity)
            clientInstances.put(parent.method_5628(), this);

            // If renderer already set position this tick, don't override it
            if (rendererPositionedThisTick) {
                rendererPositionedThisTick = false;
            } else {
                // Renderer didn't set position -- fall back to static offset
                positionFromStaticOffset(parent);
            }
        } else {
            // Server (includes integrated server): use synced position or static offset
            if (hasFreshSync()) {
                // The synced y is a centre, so half the height is subtracted.
                this.method_5814(syncedX, syncedY - this.method_17682() / 2.0, syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }
    }

    /**
     * Any passenger is accepted, with no count limit in this class.
     */
    protected boolean method_5818(class_1297 passenger) {
        return true;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    /**
     * Centres aligned: for a hand of height 4.0 and a passenger of height 1.8, the passenger goes
     * to y + 2.0 - 0.9 = y + 1.1.
     */
    public class_243 method_24829(class_1309 passenger) {
        // Place the passenger vertically centred on the hand
        return new class_243(this.method_23317(),
            this.method_23318() + this.method_17682() / 2.0 - passenger.method_17682() / 2.0,
            this.method_23321());
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Always false, so no source can hurt the grab entity.
        return false;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        parentUUID.ifPresent(uuid -> tag.method_25927("ParentTitan", uuid));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("ParentTitan")) {
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The entry is removed by parent ID, then swept by identity. The sweep catches the entry
        // when the parent no longer resolves. This runs on the client only.
        if (this.method_37908().method_8608()) {
            Founding2TitanEntity parent = getParentTitan();
            if (parent != null) {
                clientInstances.remove(parent.method_5628());
            }
            clientInstances.values().removeIf(e -> e == this);
        }
        super.method_5650(reason);
    }
}
