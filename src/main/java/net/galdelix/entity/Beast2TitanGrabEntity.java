/*
 * Grab hitbox for a Beast2TitanEntity that takes passengers but refuses all damage. Like the eye,
 * it keeps its parent as a tracked UUID saved under ParentTitan and resolves it lazily through a
 * cache. Each tick it places itself 9 blocks up and 4 forward of the parent: on the client from a
 * renderer position or that offset, on the server from a recent synced position or that offset.
 * Client instances sit in a static map keyed by the parent's entity id and are removed when the
 * hitbox is removed. The dismount flag is only stored here and exposed to callers.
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

public class Beast2TitanGrabEntity extends class_1308 {

    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Beast2TitanGrabEntity.class, class_2943.field_13313);

    /**
     * Holds the resolved parent; it is cleared when that parent dies or is removed, then resolved
     * again from the UUID.
     */
    private Beast2TitanEntity cachedParent = null;

    /**
     * Starts false and is only read and written through isDismountAllowed and setDismountAllowed.
     */
    private boolean allowDismount = false;

    private static final double GRAB_HEIGHT_OFFSET = 9.0;

    // Client-side grab hitboxes keyed by the parent titan's entity id
    private static final Map<Integer, Beast2TitanGrabEntity> clientInstances
            = new ConcurrentHashMap<>();

    /**
     * Set by setRendererPosition and consumed by the next client tick, which then skips the
     * fixed-offset placement.
     */
    private boolean rendererPositionedThisTick = false;

    public static Beast2TitanGrabEntity getClientInstance(int parentEntityId) {
        return clientInstances.get(parentEntityId);
    }

    public void setRendererPosition(double x, double y, double z) {
        // The caller passes the centre, so half the height is subtracted, and the
        // previous-position fields are set too, to avoid interpolating from the old spot.
        double adjustedY = y - (double) this.method_17682() / 2.0;
        this.method_5814(x, adjustedY, z);
        this.field_6014 = x;
        this.field_6036 = adjustedY;
        this.field_5969 = z;
        this.rendererPositionedThisTick = true;
    }

    private double syncedX, syncedY, syncedZ;
    /**
     * World time of the last setSyncedPosition call; -1 means no sync yet.
     */
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10;

    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        this.lastSyncTick = this.method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // Same ten-tick window as the eye: a sync stamped at time 200 is used through 209 and
        // ignored from 210.
        return this.lastSyncTick >= 0
                && (this.method_37908().method_8510() - this.lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    // Fallback placement in front of the parent when no synced position is available
    private void positionFromStaticOffset(Beast2TitanEntity parent) {
        // Yaw 0 places the hitbox 4 blocks toward +Z and yaw 180 places it 4 blocks toward -Z, 9
        // above the parent's feet.
        float yawRad = (float) Math.toRadians(parent.field_6283);
        double fwdX = -Math.sin(yawRad) * 4.0;
        double fwdZ = Math.cos(yawRad) * 4.0;
        this.method_5814(
                parent.method_23317() + fwdX,
                parent.method_23318() + GRAB_HEIGHT_OFFSET,
                parent.method_23321() + fwdZ
        );
    }

    public Beast2TitanGrabEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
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

    /**
     * The hitbox is never despawned for distance; only the missing-parent check in tick removes
     * it.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 1.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    public boolean isDismountAllowed() { return this.allowDismount; }
    public void setDismountAllowed(boolean allow) { this.allowDismount = allow; }

    public void setParentTitan(Beast2TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Same order as the eye: cached live parent, then a UUID lookup on the server, then on the
     * client a scan within 50 blocks of this box.
     */
    public Beast2TitanEntity getParentTitan() {
        if (this.cachedParent != null) {
            if (this.cachedParent.method_5805() && !this.cachedParent.method_31481()) {
                return this.cachedParent;
            }
            this.cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();

        if (this.method_37908() instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Beast2TitanEntity titan && titan.method_5805()) {
                this.cachedParent = titan;
                return titan;
            }
        }

        if (this.method_37908().method_8608()) {
            for (class_1297 entity : this.method_37908().method_18467(
                    Beast2TitanEntity.class, this.method_5829().method_1014(50))) {
                if (entity instanceof Beast2TitanEntity titan && titan.method_5667().equals(uuid)) {
                    this.cachedParent = titan;
                    return titan;
                }
            }
        }

        return null;
    }

    /**
     * Emptied AI, movement and interpolation hooks leave tick as the only thing that positions the
     * hitbox.
     */
    protected void method_5958() {}

    public void method_6007() {}

    protected void ageBoundaryReached() {}

    public int getExperienceReward() { return 0; }

    public int method_5850() { return 0; }

    public int method_5978() { return 0; }

    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

    /**
     * Any entity may be added as a passenger.
     */
    protected boolean method_5818(class_1297 entity) { return true; }

    /**
     * Centres the passenger vertically on the hitbox: a 4-tall box at y 100 with a 1.8-tall
     * passenger gives 100 + 2 - 0.9 = 101.1.
     */
    public class_243 method_24829(class_1309 passenger) {
        return new class_243(
                this.method_23317(),
                this.method_23318() + (double) this.method_17682() / 2.0
                        - (double) passenger.method_17682() / 2.0,
                this.method_23321()
        );
    }

    /**
     * Reports itself as hittable, even though the damage handler below refuses every hit.
     */
    @Override
    public boolean method_5863() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Every damage source is refused on both sides.
        return false;
    }

    @Override
    public void method_5773() {
        // Only this base tick runs before placement; the superclass tick is not called.
        method_5670();
        Beast2TitanEntity parent = getParentTitan();

        if (parent == null) {
            // Without a parent, the server discards the hitbox once it is more than 20 ticks old.
            if (!this.method_37908().method_8608() && this.field_6012 > 20) this.method_31472();
            return;
        }

        if (this.method_37908().method_8608()) {
            // Unlike the eye, this tick prunes nothing; stale entries are cleared in the removal
            // override instead.
            clientInstances.put(parent.method_5628(), this);

            if (this.rendererPositionedThisTick) {
                this.rendererPositionedThisTick = false;
            } else {
                positionFromStaticOffset(parent);
            }
        } else {
            if (hasFreshSync()) {
                // The synced y is a centre, so half the height is subtracted, as in
                // setRendererPosition.
                double adjustedY = this.syncedY - (double) this.method_17682() / 2.0;
                this.method_5814(this.syncedX, adjustedY, this.syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }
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
        // On the client, the entry is dropped by the parent's id and any entry still pointing at
        // this instance is removed too, which covers a parent that can no longer be resolved.
        if (this.method_37908().method_8608()) {
            Beast2TitanEntity parent = getParentTitan();
            if (parent != null) clientInstances.remove(parent.method_5628());
            clientInstances.values().removeIf(instance -> instance == this);
        }
        super.method_5650(reason);
    }
}
