package net.galdelix.entity;

import daot.WarhammerTitanEyeEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Warhammer2-specific eye entity for blindness effects.
 * Inherits from Warhammer series base.
 */
public class Warhammer2TitanEyeEntity extends WarhammerTitanEyeEntity {

    private Warhammer2TitanEntity cachedParent;

    // Eye positioning constants
    private static final double EYE_OFFSET_FORWARD = 2.0;
    /**
     * The eye sits 2 blocks ahead of the titan and 13.5 blocks above its feet.
     */
    private static final double EYE_HEIGHT_OFFSET = 13.5;

    // Client-side eye instances keyed by titan id
    private static final Map<Integer, Warhammer2TitanEyeEntity> clientInstances = new HashMap<>();

    // Track if renderer has positioned us during current render cycle
    private boolean rendererPositionedThisTick = false;

    // Cached position from renderer (client-side only)
    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1;
    /**
     * At 20 ticks per second, 10 ticks is half a second.
     */
    private static final int SYNC_TIMEOUT_TICKS = 10; // ~0.5 seconds timeout

    public Warhammer2TitanEyeEntity(class_1299<? extends Warhammer2TitanEyeEntity> entityType, class_1937 level) {
        super((class_1299) entityType, level);
        this.field_5960 = true; // Disable physics to prevent position issues
    }

    protected void method_5959() {
        // No goals needed for eye entity
    }

    public static class_5132.class_5133 createAttributes() {
        // Speed 0 keeps the eye from walking, since its position is set directly each tick. Full
        // knockback resistance keeps hits from moving it.
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 50.0)
            .method_26868(class_5134.field_23719, 0.0)
            .method_26868(class_5134.field_23718, 1.0);
    }

    public void setParentTitan(Warhammer2TitanEntity parent) {
        super.setParentTitan(parent);
    }

    @Override
    public Warhammer2TitanEntity getParentTitan() {
        return (Warhammer2TitanEntity) super.getParentTitan();
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (method_37908().method_8608()) {
            // Client-side: check if we need to reposition ourselves
            updateClientPosition();
        } else {
            // Server-side: keep position updated
            updateServerPosition();
        }
    }

    private void updateServerPosition() {
        Warhammer2TitanEntity parent = getParentTitan();
        if (parent != null) {
            // Yaw is negated so sin and cos point along the facing direction. Example: yaw 0 gives
            // an X, Z offset of (0, 2), and yaw 90 gives (-2, 0).
            double angle = Math.toRadians(-parent.method_36454());
            double offsetX = Math.sin(angle) * EYE_OFFSET_FORWARD;
            double offsetZ = Math.cos(angle) * EYE_OFFSET_FORWARD;

            double targetX = parent.method_23317() + offsetX;
            double targetY = parent.method_23318() + EYE_HEIGHT_OFFSET;
            double targetZ = parent.method_23321() + offsetZ;

            method_5808(targetX, targetY, targetZ, parent.method_36454(), parent.method_36455());
        }
    }

    private void updateClientPosition() {
        // A renderer placement wins for one tick. After that, the last placement is reused for up
        // to 10 ticks, and then this method leaves the position alone.
        if (rendererPositionedThisTick) {
            // Reset flag for next frame
            rendererPositionedThisTick = false;
            return;
        }

        // Check if we have recent synced position from renderer
        long currentTick = method_37908().method_8510();
        if (currentTick - lastSyncTick < SYNC_TIMEOUT_TICKS) {
            // Snap to the last position synced by the renderer
            method_5814(syncedX, syncedY, syncedZ);
        }
    }

    /**
     * Called by the renderer to sync position on client.
     */
    public void setRendererPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // The sync is stamped with world time so updateClientPosition can tell how old it is.
        this.lastSyncTick = method_37908().method_8510();
        this.rendererPositionedThisTick = true;

        method_5814(x, y, z);
    }

    /**
     * Gets a client-side eye entity instance by titan ID.
     */
    public static Warhammer2TitanEyeEntity getClientInstance(int titanId) {
        return clientInstances.get(titanId);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Only player attackers trigger blindness, and only while a parent titan is known.
        if (source.method_5529() instanceof class_1657) {
            class_1657 attacker = (class_1657) source.method_5529();
            Warhammer2TitanEntity parent = getParentTitan();
            if (parent != null) {
                // Trigger blindness effect
                triggerBlindness();
                attacker.method_43496(class_2561.method_43470("§eHit Warhammer2 Titan eye! Blinding nearby enemies."));
            }
        }
        // Damage is always refused, whatever the source, so hits can never kill the eye.
        return false; // Eye is immune to damage
    }
    
    /**
     * Triggers blindness effect on nearby players when eye is hit.
     */
    public void triggerBlindness() {
        Warhammer2TitanEntity parent = getParentTitan();
        if (parent != null) {
            double radius = 30.0;
            
            // The search box is the titan's box grown by 30 blocks on every side. It therefore
            // reaches further than 30 blocks from the titan's center.
            java.util.List<class_1657> nearbyEntities = parent.method_37908().method_18467(
                class_1657.class,
                parent.method_5829().method_1014(radius)
            );
            
            for (class_1297 entity : nearbyEntities) {
                // The titan's rider is skipped. The player who hit the eye is not skipped if
                // inside the box.
                if (entity == parent.method_5642()) {
                    continue; // Rider is immune
                }
                
                class_1657 player = (class_1657) entity;
                // 100 ticks is 5 seconds at 20 ticks per second, and amplifier 0 is level I. The
                // effect is not ambient and its particles are hidden. Each hit applies it again.
                player.method_6092(new class_1293(class_1294.field_5919, 100, 0, false, false));
            }
        }
    }

    @Override
    public boolean method_5863() {
        return true; // Must be hittable to trigger blindness
    }

    public boolean method_5810() {
        return false; // Prevent pushing
    }

    protected void method_6087(class_1297 entity) {
        // Eye doesn't push entities
    }

    protected void method_6070() {
    }
}
