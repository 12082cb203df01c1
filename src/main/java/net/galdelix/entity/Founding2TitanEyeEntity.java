package net.galdelix.entity;

import daot.ModSounds;
import daot.ShifterDodgeManager;
import daot.network.EffectPayload;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

/**
 * Founding 2 Titan eye weak point - invisible entity that blinds the titan when hit.
 */
public class Founding2TitanEyeEntity extends class_1308 {

    /**
     * The parent link is a synced UUID, so it reaches the client and is saved under "ParentTitan".
     * An empty value means no parent, and the server discards the eye once field_6012 passes 20.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
        class_2945.method_12791(Founding2TitanEyeEntity.class, class_2943.field_13313);
    /**
     * This is only a cache. getParentTitan drops it once the titan is dead or removed and resolves
     * the parent again from the UUID.
     */
    private Founding2TitanEntity cachedParent;

    // Static offset from titan position to eyes: forward distance and height
    private static final double EYE_OFFSET_FORWARD = 9.3333333333; // 9.33 blocks forward
    /**
     * The static offset is used only when neither the renderer nor a fresh sync has placed the
     * eye. At yaw 0 the eye sits at parent + (0, 63, 9.33); at yaw 90 it sits at parent + (-9.33,
     * 63, 0).
     */
    private static final double EYE_HEIGHT_OFFSET = 63.0;          // 63.0 blocks up

    // Client-side instances, keyed by the parent titan's entity ID (used by the renderer)
    private static final Map<Integer, Founding2TitanEyeEntity> clientInstances = new ConcurrentHashMap<>();
    // Track if renderer set position this tick (so we don't override it)
    private boolean rendererPositionedThisTick = false;
    // Last known synced position from server
    private double syncedX, syncedY, syncedZ;
    /**
     * -1 means no sync has arrived yet, so hasFreshSync stays false until the first packet.
     */
    private long lastSyncTick = -1;
    /**
     * A sync counts as fresh while fewer than 10 world ticks have passed since it arrived. A sync
     * at tick 100 is used through tick 109; from tick 110 the static offset applies again.
     */
    private static final int SYNC_TIMEOUT_TICKS = 10; // Fall back to static offset if no sync received

    /**
     * Get the client-side instance for a specific titan's parent entity ID.
     * Used by the renderer.
     */
    public static Founding2TitanEyeEntity getClientInstance(int parentEntityId) {
        // Returns null until an eye for that titan has ticked on the client.
        return clientInstances.get(parentEntityId);
    }

    /**
     * Called by the client-side renderer to set position for accurate camera tracking.
     * @param y The visual Y position the hitbox is centred on
     */
    public void setRendererPosition(double x, double y, double z) {
        // Centre the hitbox vertically on the given y
        double entityHeight = this.method_17682();
        // Callers pass the visual centre, but the position is the bottom of the hitbox. With a
        // height of 2.0 and y = 70, the base goes to 69.
        double adjustedY = y - entityHeight / 2.0;
        this.method_5814(x, adjustedY, z);
        this.field_6014 = x;
        this.field_6036 = adjustedY;
        this.field_5969 = z;
        // The next client tick reads and clears this flag, and skips the static-offset fallback
        // only for that tick.
        rendererPositionedThisTick = true;
    }

    /**
     * Set position from a server-authoritative sync packet.
     */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // Freshness in hasFreshSync is measured from this world tick.
        this.lastSyncTick = this.method_37908().method_8510();
    }

    /**
     * Check if we have a recent position sync from the server.
     */
    private boolean hasFreshSync() {
        return lastSyncTick >= 0 && this.method_37908().method_8510() - lastSyncTick < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Position from static offset (fallback for mounted rendering or no sync).
     */
    private void positionFromStaticOffset(Founding2TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        // -sin(yaw) and +cos(yaw) = forward direction of the parent body
        double offsetX = -Math.sin(yawRad) * EYE_OFFSET_FORWARD;
        double offsetZ = Math.cos(yawRad) * EYE_OFFSET_FORWARD;

        this.method_5814(
            parent.method_23317() + offsetX,
            parent.method_23318() + EYE_HEIGHT_OFFSET,
            parent.method_23321() + offsetZ
        );
    }

    public Founding2TitanEyeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The parent slot must be registered here with an empty default before setParentTitan or
        // loading can write to it.
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

    public boolean method_5974(double distanceToClosestPlayer) {
        return false; // Never despawn from distance
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 1.0)
            .method_26868(class_5134.field_23719, 0.0);
    }

    public void setParentTitan(Founding2TitanEntity titan) {
        // Setting the cache along with the UUID avoids a lookup on the next tick.
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    public Founding2TitanEntity getParentTitan() {
        if (cachedParent != null) {
            // A dead or removed titan is never returned. The cache is cleared and the UUID lookup
            // below decides instead.
            if (cachedParent.method_5805() && !cachedParent.method_31481()) {
                return cachedParent;
            }
            cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();
        if (this.method_37908() instanceof class_3218 serverLevel) {
            // On the server the UUID is resolved directly. A missing or dead titan falls through
            // to null, because the client search below does not run on a server world.
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Founding2TitanEntity titan && titan.method_5805()) {
                cachedParent = titan;
                return titan;
            }
        }

        // Client-side: search nearby
        if (this.method_37908().method_8608()) {
            // On the client, titans are found by scanning an area 128 around the eye's box. A
            // parent outside that area stays unresolved, and the scan repeats every tick until it
            // is found.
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
        super.method_5773();

        Founding2TitanEntity parent = getParentTitan();
        if (parent == null) {
            // Only the server discards an orphaned eye, and only after 20 ticks, so the parent
            // link can still resolve. The client just waits.
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        // Position eyes based on renderer's reported position (for collision)
        // and rotation (for hit detection)
        if (this.method_37908().method_8608()) {
            // Entries for removed eyes or eyes from another world are pruned before registering,
            // so a world change leaves no stale instance in the static map.
            clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
            // Keyed by the parent's entity ID. A second eye for the same titan replaces the first.
            clientInstances.put(parent.method_5628(), this);

            // If renderer already set position this tick, don't override it
            if (rendererPositionedThisTick) {
                // Reset flag for next tick (renderer will set it again if visible)
                rendererPositionedThisTick = false;
            } else {
                // Renderer didn't set position - fall back to static offset
                positionFromStaticOffset(parent);
            }
        } else {
            // Server-side (includes integrated server on single-player):
            // Use server-authoritative synced position if available, otherwise static offset
            if (hasFreshSync()) {
                // The synced y is a centre, like setRendererPosition, so half the height is
                // subtracted here as well.
                this.method_5814(syncedX, syncedY - this.method_17682() / 2.0, syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }

        // Always sync rotation to parent (for hit detection direction and yaw display)
        this.method_36456(parent.field_6283);
        this.field_5982 = parent.field_6220;
        this.field_6283 = parent.field_6283;
        this.field_6220 = parent.field_6220;
        // Eyes keep zero pitch
        this.method_36457(0.0F);
        this.field_6004 = 0.0F;
        this.field_6241 = parent.field_6283;
        this.field_6259 = parent.field_6220;
    }

    public boolean method_5947() {
        return true; // Allow NPC collision detection
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Damage is only handled on the server
        if (this.method_37908().method_8608()) return false;

        // This check comes before the blinding tag below, so a source carrying both tags never
        // blinds.
        if (source.method_48789(class_8103.field_42242)) {
            return false;
        }

        // Damage with this tag blinds without the attacker checks below
        if (source.method_48789(class_8103.field_42249)) {
            Founding2TitanEntity parent = getParentTitan();
            // While the titan is transforming or already blinded, the hit returns false with no
            // effects, so blindness is not retriggered.
            if (parent != null && !parent.isTransforming() && !parent.isBlinded()) {
                // Blood from eyes
                if (this.method_37908() instanceof class_3218 serverLevelBlood) {
                    serverLevelBlood.method_14199(
                        new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                        this.method_23317(), this.method_23318(), this.method_23321(),
                        40, 0.4, 0.4, 0.4, 0.1
                    );
                    EffectPayload bloodP = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 bPlayer : PlayerLookup.tracking(serverLevelBlood, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                        ServerPlayNetworking.send(bPlayer, bloodP);
                    }
                }
                parent.triggerBlindness();
                return true;
            }
            return false;
        }

        // Check i-frames for other damage sources
        class_1297 attacker = source.method_5529();
        // Sources with no attacker, or a non-living one, end at the final false.
        if (attacker instanceof class_1309 livingAttacker) {
            Founding2TitanEntity parent = getParentTitan();

            // Block damage from the titan itself and its riders
            if (parent != null) {
                // During dodge i-frames, cannot hit eyes
                if (ShifterDodgeManager.isTitanInDodgeIFrames(parent)) {
                    return false;
                }
                // During transformation, cannot hit eyes
                if (parent.isTransforming()) return false;
                // Can't damage the shifter riding in the neck
                UUID shifterUUID = parent.getShifterUUID();
                if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) {
                    return false;
                }
                // Passengers, the titan's vehicle and its controller can never blind it.
                if (parent.method_5626(attacker)) return false;
                if (attacker.method_5854() == parent) return false;
                if (parent.method_5642() == attacker) return false;
            }

            // Only a titan that isn't blinded yet can be hit
            if (parent != null && !parent.isBlinded()) {
                // Require 6+ damage to blind (arrows always count)
                boolean isArrow = source.method_5526() instanceof class_1665;
                // The 6.0 threshold applies to the raw amount. A sword hit of 5.5 is rejected with
                // a message, while an arrow at 5.5 blinds.
                if (!isArrow && amount < 6.0f) {
                    if (livingAttacker instanceof class_1657 player) {
                        player.method_7353(class_2561.method_43470("You need a stronger weapon to hit the eyes!"), true);
                    }
                    return false;
                }

                // Play random slash sound
                class_3414[] slashSounds = {
                    ModSounds.SLASH1,
                    ModSounds.SLASH2,
                    ModSounds.SLASH3
                };
                // Picks index 0 to 2, one sound per successful hit.
                class_3414 slash = slashSounds[this.field_5974.method_43048(3)];
                float pitch = 0.9f + this.field_5974.method_43057() * 0.1f; // 0.9 - 1.0
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), slash, class_3419.field_15251, 8.0f, pitch);

                // Blood from eyes
                if (this.method_37908() instanceof class_3218 serverLevelBlood) {
                    EffectPayload bloodP2 = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 bPlayer : PlayerLookup.tracking(serverLevelBlood, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                        ServerPlayNetworking.send(bPlayer, bloodP2);
                    }
                }

                // Blind parent
                parent.triggerBlindness();
                parent.triggerHitReaction(attacker, true, false);

                if (livingAttacker instanceof class_1657 player) {
                    // The duration in this text is not tied to any value in this class.
                    player.method_7353(class_2561.method_43470("Critical hit! Founding Titan 2 blinded for 6 seconds!"), true);
                }
                // Returns true, but the eye's own health is untouched because the superclass
                // damage is never called. Only the parent is affected.
                return true; // Take damage and blind
            }
        }
        return false;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isPresent()) {
            tag.method_25927("ParentTitan", parentUUID.get());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("ParentTitan")) {
            // Only the UUID is restored. The cache is rebuilt lazily by getParentTitan.
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    public boolean method_5931() {
        return false;
    }

    protected void method_6087(class_1297 entity) {
        // No push collisions
    }

    @Override
    public boolean method_30949(class_1297 entity) {
        // Never collide with the own parent titan
        if (entity instanceof Founding2TitanEntity titan) {
            // Every other titan collides, and so does every titan while the parent is unresolved,
            // since the comparison is then against null.
            return titan != getParentTitan();
        }
        return super.method_30949(entity);
    }

    public boolean method_5810() {
        return true; // Allow hitting eyes for blindness effect
    }
}
