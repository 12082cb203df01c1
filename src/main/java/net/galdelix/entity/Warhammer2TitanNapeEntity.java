package net.galdelix.entity;

import daot.WarhammerTitanNapeEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Nape hitbox entity that follows its parent Warhammer2 titan
 */
public class Warhammer2TitanNapeEntity extends WarhammerTitanNapeEntity {

    private Warhammer2TitanEntity cachedParent;

    // Position offset settings
    private static final double NAPE_OFFSET_BACK  = 1.5; // Back of the head
    /**
     * Example: NAPE_HEIGHT_OFFSET puts the nape 13 blocks above the parent's position;
     * NAPE_OFFSET_BACK moves it 1.5 blocks along the parent's yaw.
     */
    private static final double NAPE_HEIGHT_OFFSET = 13.0; // Nape location

    // Combat settings
    private static final float NAPE_DAMAGE                 = 13;
    private static final float THUNDER_SPEAR_NAPE_DAMAGE   = 50.0f;
    private static final float EXPLOSION_NAPE_DAMAGE       = 25.0f;
    private static final int   NAPE_HIT_COOLDOWN           = 20;

    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();
    private int lastNapeDamageTick = -1;

    // Client-side instances keyed by titan id
    private static final Map<Integer, Warhammer2TitanNapeEntity> clientInstances = new HashMap<>();

    // Renderer-driven position state
    private boolean rendererPositionedThisTick = false;
    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10;

    public Warhammer2TitanNapeEntity(class_1299<? extends Warhammer2TitanNapeEntity> type, class_1937 level) {
        super((class_1299) type, level);
        this.field_5960 = true;
    }

    @Override
    protected void method_5959() {
        // No goals, this entity follows its parent titan only
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 100.0)
                .method_26868(class_5134.field_23719, 0.0)
                .method_26868(class_5134.field_23718, 1.0);
    }

    public void setParentTitan(Warhammer2TitanEntity parent) {
        super.setParentTitan(parent);
    }

    /**
     * Get the parent titan as a Warhammer2TitanEntity
     */
    @Override
    public Warhammer2TitanEntity getParentTitan() {
        // The cast assumes the parent is a Warhammer2TitanEntity. A parent of another type would
        // throw ClassCastException here.
        return (Warhammer2TitanEntity) super.getParentTitan();
    }


    // =========================================================================
    // Tick
    // =========================================================================

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) {
            updateClientPosition();
        } else {
            updateServerPosition();
        }
    }

    private void updateServerPosition() {
        Warhammer2TitanEntity parent = getParentTitan();
        // Without a parent the server leaves the entity where it is.
        if (parent != null) {
            // Yaw is negated before conversion. Yaw 0 gives offset (0, -1.5) on X and Z, and yaw
            // 90 gives about (1.5, 0).
            double angle = Math.toRadians(-parent.method_36454());
            double offsetX = -Math.sin(angle) * NAPE_OFFSET_BACK;
            double offsetZ = -Math.cos(angle) * NAPE_OFFSET_BACK;

            double targetX = parent.method_23317() + offsetX;
            double targetY = parent.method_23318() + NAPE_HEIGHT_OFFSET;
            double targetZ = parent.method_23321() + offsetZ;

            // Rotation is copied from the parent along with the position.
            method_5808(targetX, targetY, targetZ, parent.method_36454(), parent.method_36455());
        }
    }

    private void updateClientPosition() {
        // renderer update
        if (rendererPositionedThisTick) {
            // The renderer's position wins for one tick only. The flag is cleared, so a tick
            // without a render falls back to the synced copy.
            rendererPositionedThisTick = false;
            return; // position already set by setRendererPosition
        }

        // keep the last synced position while it is recent
        long currentTick = method_37908().method_8510();
        // The last pushed position is re-applied for 10 ticks. A push at tick 100 holds through
        // 109; from 110 the entity stays wherever it is.
        if (currentTick - lastSyncTick < SYNC_TIMEOUT_TICKS) {
            method_5814(syncedX, syncedY, syncedZ);
        }
    }

    // =========================================================================
    // Renderer hook
    // =========================================================================

    /** Called by {@link Warhammer2TitanRenderer} to push the bone's world position. */
    public void setRendererPosition(double x, double y, double z) {
        // The position is stored for later ticks and also applied at once.
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        this.lastSyncTick = method_37908().method_8510();
        this.rendererPositionedThisTick = true;
        method_5814(x, y, z);
    }

    /** Convenience accessor for code that needs the client-side entity for a given titan ID. */
    public static Warhammer2TitanNapeEntity getClientInstance(int titanId) {
        // Returns null when no instance is stored for that titan id, and both callers check for
        // it.
        return clientInstances.get(titanId);
    }

    // =========================================================================
    // Spatial helpers
    // =========================================================================

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    protected void method_6087(class_1297 entityIn) {
        // don't push
    }

    @Override
    protected void method_6070() {
        // don't push nearby entities
    }
}
