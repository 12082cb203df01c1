/*
 * Each tick places the hitbox at the last position given to setSyncedPosition, or else at a
 * yaw-based offset from the parent titan. Once the parent is gone, the entity removes itself on
 * the server. setParentTitan must be called after spawning, otherwise the first tick finds no
 * parent.
 */
package net.galdelix.entity;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Hand grab hitbox of the Founding Titan: follows the titan's hand (synced from the renderer's grab bone,
 * else a fixed offset in front of the titan) and holds grabbed entities as passengers, with no physics.
 */
public class FoundingTitanGrabEntity extends class_1308 {
    private static final double GRAB_HEIGHT_OFFSET = 42.0;
    private static final double GRAB_FORWARD_OFFSET = 18.6666666667;

    private FoundingTitanEntity parentTitan;
    /**
     * Set by setSyncedPosition and never cleared, so the fixed offset is used only until the first
     * synced position arrives.
     */
    private boolean synced;
    private double syncedX, syncedY, syncedZ;

    public FoundingTitanGrabEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 1.0)
            .method_26868(class_5134.field_23719, 0.0);
    }

    public void setParentTitan(FoundingTitanEntity titan) {
        this.parentTitan = titan;
    }

    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        this.synced = true;
    }

    @Override
    public void method_5773() {
        // Only the base tick runs; the superclass tick is not called, so the position comes solely
        // from the assignments below.
        this.method_5670();
        FoundingTitanEntity parent = this.parentTitan;
        if (parent == null || parent.method_31481()) {
            if (!this.method_37908().method_8608()) {
                this.method_31472();
            }
            return;
        }
        if (this.synced) {
            // The synced point marks where the box's centre should be, so half the entity height
            // is subtracted to get its foot position.
            this.method_5814(this.syncedX, this.syncedY - this.method_17682() / 2.0, this.syncedZ);
        } else {
            // Fallback: forward is (-sin yaw, cos yaw) from the body yaw in degrees; at yaw 0 the
            // box sits 18.67 along +Z and 42 up, at yaw 90 it sits 18.67 along -X.
            float yawRad = (float) Math.toRadians(parent.field_6283);
            this.method_5814(parent.method_23317() - Math.sin(yawRad) * GRAB_FORWARD_OFFSET,
                parent.method_23318() + GRAB_HEIGHT_OFFSET,
                parent.method_23321() + Math.cos(yawRad) * GRAB_FORWARD_OFFSET);
        }
    }

    protected boolean method_5818(class_1297 passenger) {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }
}
