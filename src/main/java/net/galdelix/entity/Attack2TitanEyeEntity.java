/*
 * Keeps an invisible hitbox at a parent Attack2TitanEntity's eye height and turns qualifying hits
 * on it into blindness for that titan. The parent is stored as a UUID in tracked data.
 * setParentTitan sets it, it is saved and loaded under "ParentTitan", and getParentTitan resolves
 * it through a cached instance. Each method_5773 call places the eye from one of three sources: a
 * position pushed through setRendererPosition since the previous call, a setSyncedPosition value
 * under 10 ticks old, or a yaw-rotated offset from the parent; it then copies the parent's
 * rotation. method_5643 refuses hits on the method_8608 side, from immune attackers and below the
 * damage threshold, and blinds the titan otherwise.
 */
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
 * Attack Titan 2.0 eye hitbox — an invisible entity that tracks the titan's eye position.
 * Critical hits (arrows OR hits dealing >= 6 dmg) blind the titan.
 */
public class Attack2TitanEyeEntity extends class_1308 {
    /**
     * Empty until setParentTitan or method_5749 fills it; getParentTitan falls back to this UUID
     * whenever the cached reference is missing or no longer valid.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Attack2TitanEyeEntity.class, class_2943.field_13313);

    /**
     * Dropped by getParentTitan once method_5805 is false or method_31481 is true, after which the
     * parent is looked up again by UUID.
     */
    private Attack2TitanEntity cachedParent;

    // Eye offset: 2.0 forward, 13.5 up
    private static final double EYE_OFFSET_FORWARD = 2.0;
    /**
     * Used only by positionFromStaticOffset, which rotates the forward part by the parent's
     * field_6283 and adds the height part unrotated.
     */
    private static final double EYE_HEIGHT_OFFSET  = 13.5;


    // ── Helper accessors for clients ─────────────────────────
    public static Attack2TitanEyeEntity getClientInstance(int parentEntityId) {
        // Returns null when no eye has registered for that parent id; method_5773 fills the map,
        // on the method_8608 side only, keyed by the parent's method_5628.
        return clientInstances.get(parentEntityId);
    }

    // ── Client-side renderer position ────────────────────────
    private static final Map<Integer, Attack2TitanEyeEntity> clientInstances = new ConcurrentHashMap<>();
    /**
     * Set by setRendererPosition and cleared by the next method_5773, so a renderer position wins
     * for one call only; if it isn't pushed again, the eye falls back to the static offset.
     */
    private boolean rendererPositionedThisTick = false;

    public void setRendererPosition(double x, double y, double z) {
        // The given y is taken as the eye's centre, so half of method_17682 is subtracted: a
        // centre of 100.0 with method_17682 of 1.0 places the eye at 99.5.
        double ny = y - this.method_17682() / 2.0;
        this.method_5814(x, ny, z);
        // Writes the same coordinates into field_6014, field_6036 and field_5969 as well, so those
        // fields match the new position instead of keeping the previous one.
        this.field_6014 = x;
        this.field_6036 = ny;
        this.field_5969 = z;
        rendererPositionedThisTick = true;
    }

    // ── Server→Client position sync ──────────────────────────
    private double syncedX, syncedY, syncedZ;
    /**
     * -1 means no sync has arrived yet, which hasFreshSync treats as stale.
     */
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10;

    /** Called by the packet handler when the server sends a position update. */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // Stamped with the level's method_8510 counter so hasFreshSync can measure the age of
        // these coordinates.
        this.lastSyncTick = method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // Example: a sync stamped at 100 counts as fresh while the counter reads 100 to 109 and is
        // stale from 110. Without the >= 0 test, a -1 stamp would pass while the counter is below
        // 9.
        return lastSyncTick >= 0 && (method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    /** Position derived from static offsets relative to parent (fallback when no fresh sync). */
    private void positionFromStaticOffset(Attack2TitanEntity parent) {
        // The parent's field_6283 is read in degrees; only the forward part of the offset turns
        // with it.
        float yawRad = (float) Math.toRadians(parent.field_6283);
        // The -sin and cos pair rotates the 2.0 forward offset: at 0 degrees it lands at z+2.0, at
        // 90 degrees at x-2.0, and at 180 degrees at z-2.0.
        double offsetX = -Math.sin(yawRad) * EYE_OFFSET_FORWARD;
        double offsetZ =  Math.cos(yawRad) * EYE_OFFSET_FORWARD;
        this.method_5814(
                parent.method_23317() + offsetX,
                parent.method_23318() + EYE_HEIGHT_OFFSET,
                parent.method_23321() + offsetZ
        );
    }

    public Attack2TitanEyeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The empty default means a newly built eye has no parent, so getParentTitan returns null
        // until the UUID is set.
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

    public void setParentTitan(Attack2TitanEntity titan) {
        // The UUID goes into tracked data, where lookups and persistence read it, and the instance
        // is cached at the same time so no lookup is needed right away.
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Resolution order: a still-valid cached instance, then a direct UUID lookup on a class_3218
     * level, then a scan when method_8608 is true. It returns null when all three fail, including
     * when no UUID is set.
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

        // A titan found by UUID is cached only if method_5805 is true; otherwise the lookup moves
        // on.
        if (method_37908() instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Attack2TitanEntity titan && titan.method_5805()) {
                this.cachedParent = titan;
                return titan;
            }
        }

        // The scan covers only Attack2TitanEntity instances within 50 of the eye's bounding box,
        // so a parent farther away than that is not found for this call.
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
     * These overrides switch off the inherited behaviour or return 0; method_5759 ignores the
     * coordinates it is given, so only method_5773 and the setters move the eye.
     */
    @Override public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

    @Override
    public void method_5773() {
        // The super call runs first, so the position and rotation set below are what this call
        // leaves behind.
        super.method_5773();

        Attack2TitanEntity parent = getParentTitan();
        if (parent == null) {
            // An eye without a parent is removed only where method_8608 is false, and only once
            // field_6012 exceeds 20, which leaves a short window for the parent lookup to succeed.
            if (!method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (method_37908().method_8608()) {
            // Entries whose eye has method_31481 true or belongs to another level are pruned
            // before this eye registers under its parent's method_5628. A second eye for the same
            // parent replaces the first.
            clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
            clientInstances.put(parent.method_5628(), this);
            // A renderer-supplied position is honoured for exactly one call; if none was pushed,
            // the static offset applies.
            if (rendererPositionedThisTick) {
                rendererPositionedThisTick = false;
            } else {
                positionFromStaticOffset(parent);
            }
        } else {
            if (hasFreshSync()) {
                // The synced y is treated as a centre, as in setRendererPosition, so half of
                // method_17682 is taken off.
                this.method_5814(syncedX, syncedY - this.method_17682() / 2.0, syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }

        // Rotation is copied after positioning, on both sides, so it follows the parent every call
        // whichever source supplied the position.
        this.method_36456(parent.field_6283);
        this.field_5982 = parent.field_6220;
        this.field_6283 = parent.field_6283;
        this.field_6220 = parent.field_6220;
        this.method_36457(0);
        this.field_6004 = 0;
        this.field_6241 = parent.field_6283;
        this.field_6259 = parent.field_6220;
    }

    @Override public boolean method_5947() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Hits are only resolved where method_8608 is false; otherwise it reports false with no
        // effect.
        if (method_37908().method_8608()) return false;
        // Sources in the field_42242 tag are refused before any parent or attacker check.
        if (source.method_48789(class_8103.field_42242)) return false;

        // Tagged damage blinds the titan directly, without the damage threshold
        if (source.method_48789(class_8103.field_42249)) {
            // This tagged path skips every attacker immunity check below. It needs a parent that
            // is neither transforming nor already blinded, and otherwise returns false with no
            // effects.
            Attack2TitanEntity parent = getParentTitan();
            if (parent != null && !parent.isTransforming() && !parent.isBlinded()) {
                class_1937 level = method_37908();
                if (level instanceof class_3218 serverLevel) {
                    serverLevel.method_14199(
                            new class_2388(
                                    class_2398.field_11217,
                                    class_2246.field_10002.method_9564()),
                            this.method_23317(), this.method_23318(), this.method_23321(),
                            40, 0.4, 0.4, 0.4, 0.1);
                    // Each player that PlayerLookup.tracking returns for the block at the eye's
                    // coordinates gets the blood payload; the int casts drop the fraction, e.g.
                    // 12.8 becomes 12.
                    EffectPayload bloodPayload = new EffectPayload(
                            "blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : PlayerLookup.tracking(
                            serverLevel, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }
                // Blindness is triggered after the particles and payloads, and returning true
                // reports the hit as taken.
                parent.triggerBlindness();
                return true;
            }
            return false;
        }

        // Only class_1309 attackers reach the checks below; any other source, or one with no
        // attacker, falls through to return false.
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 livingAttacker) {
            Attack2TitanEntity parent = getParentTitan();
            if (parent != null) {
                // Dodge i-frame immunity
                if (ShifterDodgeManager.isTitanInDodgeIFrames(parent)) {
                    return false;
                }
                // Hits are refused while the titan is transforming.
                if (parent.isTransforming()) return false;
                // Shifter immunity — protect the anchored shifter
                var shifterUUID = parent.getShifterUUID();
                if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) {
                    return false;
                }
                // Refused when parent.method_5626 returns true for this attacker.
                if (parent.method_5626(attacker)) {
                    return false;
                }
                // Don't allow the captured prey to hit the eyes
                if (attacker.method_5854() == parent) {
                    return false;
                }
                // The entity returned by parent.method_5642 is refused as well.
                if (parent.method_5642() == attacker) {
                    return false;
                }
            }

            // No parent or already blinded: the eyes can't be hit
            if (parent == null || parent.isBlinded()) {
                return false;
            }

            // Critical hit: arrow OR total hit damage >= 6
            boolean isArrow = source.method_5526() instanceof class_1665;
            // Example: a non-arrow hit of 5.9 is rejected and 6.0 passes, while any hit whose
            // method_5526 is a class_1665 passes at any amount, even 0.5.
            if (isArrow || amount >= 6.0f) {
                // Play one of the 3 slash sound variants
                class_3414[] slashSounds = {
                        ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3
                };
                // The index is bounded by the array length, so adding a sound variant needs only a
                // new array entry.
                var slash = slashSounds[this.field_5974.method_43048(slashSounds.length)];
                float pitch = 0.9f + this.field_5974.method_43057() * 0.1f;
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        slash, class_3419.field_15251, 8.0f, pitch);

                // Send the blood effect to tracking players
                class_1937 level = method_37908();
                // Unlike the tagged path, this path sends the blood payload but spawns no block
                // particles.
                if (level instanceof class_3218 serverLevel) {
                    EffectPayload bloodPayload = new EffectPayload(
                            "blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : PlayerLookup.tracking(
                            serverLevel, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }

                // Blind the titan
                parent.triggerBlindness();

                // Trigger the titan's hit reaction
                parent.triggerHitReaction(attacker, true, false);

                // Only class_1657 attackers get the status message; the blindness and hit reaction
                // above apply to any living attacker.
                if (livingAttacker instanceof class_1657 player) {
                    player.method_7353(
                            class_2561.method_43470("Critical hit! Attack Titan 2 blinded for 6 seconds!"), true);
                }
                return true;
            }

            // Under 6 damage — reject the hit
            if (livingAttacker instanceof class_1657 player) {
                // A living attacker below the threshold gets no effect; class_1657 attackers also
                // get this hint, and the call ends in return false.
                player.method_7353(
                        class_2561.method_43470("You need a stronger weapon to hit the eyes!"), true);
            }
        }

        return false;
    }

    @Override
    public void method_5652(class_2487 compound) {
        super.method_5652(compound);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        // The key is written only when a parent UUID is set, so an eye without a parent saves no
        // "ParentTitan".
        if (parentUUID.isPresent()) compound.method_25927("ParentTitan", parentUUID.get());
    }

    @Override
    public void method_5749(class_2487 compound) {
        super.method_5749(compound);
        // The UUID is restored only when the key exists, and cachedParent stays null, so the next
        // getParentTitan call resolves the instance.
        if (compound.method_25928("ParentTitan")) {
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(compound.method_25926("ParentTitan")));
        }
    }

    @Override
    public boolean method_5931() { return false; }

    @Override
    protected void method_6087(class_1297 entity) {
        // Don't help by pushing
    }

    @Override
    public boolean method_30949(class_1297 entity) {
        // Returns false for its own parent and true for any other Attack2TitanEntity; every other
        // entity goes to the super implementation.
        if (entity instanceof Attack2TitanEntity titan) {
            return titan != getParentTitan();
        }
        return super.method_30949(entity);
    }


    @Override
    public boolean method_5810() { return true; }
}
