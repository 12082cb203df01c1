/*
 * Acts as the separate hitbox that decides whether a hit on an OgreShifterTitanEntity's nape
 * counts, and passes accepted hits to the parent through hurtFromNape, onNapeHit and
 * triggerHitReaction. Each tick it follows the parent: it copies the parent's scale and rotation
 * values and places itself from a renderer-supplied position, a recently synced position, or a
 * fixed offset behind and above the parent, depending on the side and on what is available. Hits
 * are filtered by protection, parry window, dodge frames, shifter ownership, attacker–parent
 * links, facing angle and weapon, with a per-attacker cooldown and at most one accepted hit per
 * tick value.
 */
package net.galdelix.entity;

import daot.AttackTitanNapeEntity;
import daot.BladeItem;
import daot.ModSounds;
import daot.ShifterDodgeManager;
import daot.ThunderSpearEntity;
import daot.TitanEntity;
import daot.ViltrumiteNapeBypass;
import daot.network.EffectPayload;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

/**
 * Hitbox entity for the Ogre Shifter Titan's nape.
 */
public class OgreShifterTitanNapeEntity extends AttackTitanNapeEntity {

    private OgreShifterTitanEntity cachedParent;

    /**
     * Both offsets are multiplied by the parent's method_55693() value in
     * positionFromStaticOffset; at scale 2 the nape sits 2 units behind the parent and 14 units
     * above its position.
     */
    private static final double NAPE_OFFSET_BACK = 1.0;
    private static final double NAPE_HEIGHT_OFFSET = 7.0;
    /**
     * NAPE_DAMAGE is used for blade or Viltrumite hits; in the field_42249-tagged path, 50 is used
     * when the direct source (method_5526) is a ThunderSpearEntity and 25 otherwise.
     */
    private static final float NAPE_DAMAGE = 13.0f;
    private static final float THUNDER_SPEAR_NAPE_DAMAGE = 50.0f;
    private static final float EXPLOSION_NAPE_DAMAGE = 25.0f;
    /**
     * An accepted blade hit stores 20 for the attacker; the tick loop counts the entry down and
     * drops it when it would reach 0, so that attacker is rejected for 20 ticks.
     */
    private static final int NAPE_HIT_COOLDOWN = 20;

    /**
     * Keyed by attacker UUID and written only by the blade path; tagged field_42249 hits neither
     * check it nor set it.
     */
    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();
    private int lastNapeDamageTick = -1;

    /**
     * Static and shared by every instance, mapping the parent's method_5628() id to its nape; it
     * is filled and pruned only in the method_8608() branch of the tick, and getClientInstance
     * returns null for an id that was never registered.
     */
    private static final Map<Integer, OgreShifterTitanNapeEntity> clientInstances = new ConcurrentHashMap<>();

    public static OgreShifterTitanNapeEntity getClientInstance(int parentEntityId) {
        return clientInstances.get(parentEntityId);
    }

    /**
     * Set by setRendererPosition and cleared by the next tick, which then skips the static-offset
     * placement once so the renderer's position is not overwritten.
     */
    private boolean rendererPositionedThisTick = false;

    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1;

    /**
     * hasFreshSync accepts a sync for fewer than 10 ticks: a sync taken at time 100 is used
     * through 109, and from 110 on the static offset takes over again.
     */
    private static final int SYNC_TIMEOUT_TICKS = 10;

    @Override
    public void setRendererPosition(double centerX, double centerY, double centerZ) {
        // Turns the given center into the stored Y by subtracting half of method_17682(): with a
        // height of 4 and a centerY of 50, it passes 48 to method_5814 and writes the same
        // coordinates into field_6014, field_6036 and field_5969.
        double bboxY = centerY - this.method_17682() / 2.0;
        this.method_5814(centerX, bboxY, centerZ);
        this.field_6014 = centerX;
        this.field_6036 = bboxY;
        this.field_5969 = centerZ;
        this.rendererPositionedThisTick = true;
    }

    @Override
    public void setSyncedPosition(double bboxX, double bboxY, double bboxZ) {
        this.syncedX = bboxX;
        this.syncedY = bboxY;
        this.syncedZ = bboxZ;
        this.lastSyncTick = this.method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        return lastSyncTick >= 0 && (this.method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Places the hitbox opposite the facing vector (-sin yaw, cos yaw) that method_5643 uses,
     * taking the parent's field_6283 in degrees: at yaw 0 and scale 2 the nape ends up at the
     * parent's X, Y + 14 and Z - 2.
     */
    private void positionFromStaticOffset(OgreShifterTitanEntity ogreTitan, double scale) {
        float bodyYawRad = (float) Math.toRadians(ogreTitan.field_6283);
        double backOffset = NAPE_OFFSET_BACK * scale;
        double offsetX = Math.sin(bodyYawRad) * backOffset;
        double offsetZ = -Math.cos(bodyYawRad) * backOffset;
        double heightOffset = NAPE_HEIGHT_OFFSET * scale;
        this.method_5814(
                ogreTitan.method_23317() + offsetX,
                ogreTitan.method_23318() + heightOffset,
                ogreTitan.method_23321() + offsetZ
        );
    }

    public OgreShifterTitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 world) {
        super((class_1299) entityType, world);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 1.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    public void setParentTitan(OgreShifterTitanEntity titan) {
        super.setParentTitan(titan);
    }

    @Override
    public OgreShifterTitanEntity getParentTitan() {
        return (OgreShifterTitanEntity) super.getParentTitan();
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Cooldowns count down only on the method_8608()-false side, where method_5643 does its
        // work; a single removeIf pass both drops expired entries and stores the decremented
        // values.
        if (!this.method_37908().method_8608() && !napeHitCooldownMap.isEmpty()) {
            napeHitCooldownMap.entrySet().removeIf(entry -> {
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    return true;
                } else {
                    entry.setValue(remaining);
                    return false;
                }
            });
        }

        OgreShifterTitanEntity ogreTitan = getParentTitan();

        // Without a parent the entity is not placed; on the method_8608()-false side, method_31472
        // is called only once field_6012 exceeds 20.
        if (ogreTitan == null) {
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        double scale = ogreTitan.method_55693();

        if (!this.method_37908().method_8608()) {
            var scaleAttr = this.method_5996(class_5134.field_47760);
            if (scaleAttr != null) {
                scaleAttr.method_6192(scale);
            }
        }

        if (this.method_37908().method_8608()) {
            clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
            clientInstances.put(ogreTitan.method_5628(), this);

            if (rendererPositionedThisTick) {
                rendererPositionedThisTick = false;
            } else {
                positionFromStaticOffset(ogreTitan, scale);
            }
        } else {
            // This side uses a synced position that is under 10 ticks old and lowers syncedY by
            // half of method_17682(), as setRendererPosition does with its center; otherwise it
            // falls back to the static offset.
            if (hasFreshSync()) {
                double bboxX = syncedX;
                double bboxY = syncedY - this.method_17682() / 2.0;
                double bboxZ = syncedZ;
                this.method_5814(bboxX, bboxY, bboxZ);
            } else {
                positionFromStaticOffset(ogreTitan, scale);
            }
        }

        // Every rotation value is copied from the parent's field_6283 and field_6241, and the
        // values passed to method_36457 and field_6004 are set to zero, whichever branch placed
        // the entity.
        super.method_36456(ogreTitan.field_6283);
        this.field_5982 = ogreTitan.field_6241;
        this.field_6283 = ogreTitan.field_6283;
        this.field_6241 = ogreTitan.field_6241;

        super.method_36457(0.0f);
        this.field_6004 = 0.0f;
        this.method_5847(ogreTitan.field_6283);
        this.field_6259 = ogreTitan.field_6241;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (this.method_37908().method_8608()) return false;

        OgreShifterTitanEntity ogreTitan = getParentTitan();

        // While the parent is protecting, every hit is rejected with a TITAN_STOMP sound, before
        // the per-tick and tag checks run.
        if (ogreTitan != null && ogreTitan.isOgreProtecting()) {
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                    ModSounds.TITAN_STOMP, class_3419.field_15251, 2.0f, 0.6f);
            return false;
        }

        // Both damage paths record field_6012 when they accept a hit, so at most one hit is
        // accepted per field_6012 value.
        if (this.field_6012 == lastNapeDamageTick) return false;

        // The field_42250 check comes first, so a source that carries both tags is rejected.
        if (source.method_48789(class_8103.field_42250)) return false;

        // Tagged field_42249 sources skip the cooldown, facing and weapon checks and need only a
        // parent that is not transforming; blood is sent to tracking players before the parry
        // check, so a parried hit still shows blood.
        if (source.method_48789(class_8103.field_42249)) {
            if (ogreTitan != null && !ogreTitan.isTransforming()) {
                if (this.method_37908() instanceof class_3218 serverWorld) {
                    EffectPayload bloodPayload = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : PlayerLookup.tracking(serverWorld, class_2338.method_49638(this.method_19538()))) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }

                if (ogreTitan.isInParryWindow()) {
                    ogreTitan.performParry(source.method_5529() instanceof class_1309 attacker ? attacker : null);
                    return false;
                }

                ogreTitan.onNapeHit();
                // For example, a ThunderSpearEntity direct source deals 50 through hurtFromNape;
                // any other tagged source deals 25, and triggerHitReaction runs only when
                // method_5529() is non-null.
                float baseDamage = source.method_5526() instanceof ThunderSpearEntity ? THUNDER_SPEAR_NAPE_DAMAGE : EXPLOSION_NAPE_DAMAGE;
                ogreTitan.hurtFromNape(source, baseDamage);
                class_1297 sourceAttacker = source.method_5529();
                if (sourceAttacker != null) {
                    ogreTitan.triggerHitReaction(sourceAttacker, false, true);
                }
                lastNapeDamageTick = this.field_6012;
                return true;
            }
            return false;
        }

        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 livingAttacker) {
            UUID attackerUUID = livingAttacker.method_5667();

            if (napeHitCooldownMap.containsKey(attackerUUID)) return false;

            // Rejects the hit during dodge frames or transformation, when the attacker is the
            // parent's own shifter, and when method_5626 or method_5854 links the attacker and the
            // parent in either direction.
            if (ogreTitan != null) {
                if (ShifterDodgeManager.isTitanInDodgeIFrames(ogreTitan)) return false;

                if (ogreTitan.isTransforming()) return false;

                UUID shifterUUID = ogreTitan.getShifterUUID();
                if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) return false;

                if (ogreTitan.method_5626(attacker)) return false;

                if (attacker.method_5854() == ogreTitan) return false;

                if (ogreTitan.method_5854() == attacker) return false;
            }

            if (attacker instanceof TitanEntity) return false;

            // Hits from in front of the titan cannot reach the nape
            if (ogreTitan != null) {
                // dot is the cosine of the horizontal angle between the facing vector and the
                // parent-to-attacker direction, and a value above 0.5 means within 60 degrees of
                // the front. At yaw 0, an attacker at offset (1, 1) gives about 0.71 and is
                // rejected, while one at (1, 0) gives 0 and passes; attackers within 0.01
                // horizontally skip the test.
                float bodyYawRad = (float) Math.toRadians(ogreTitan.field_6283);
                double facingX = -Math.sin(bodyYawRad);
                double facingZ = Math.cos(bodyYawRad);
                double toAttackerX = livingAttacker.method_23317() - ogreTitan.method_23317();
                double toAttackerZ = livingAttacker.method_23321() - ogreTitan.method_23321();
                double distH = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
                if (distH > 0.01) {
                    double dot = (facingX * toAttackerX + facingZ * toAttackerZ) / distH;
                    if (dot > 0.5) {
                        return false;
                    }
                }
            }

            // A hit qualifies when the main-hand item is a BladeItem whose BladeState is not
            // EMPTY, or when ViltrumiteNapeBypass accepts the attacker, and it is applied only if
            // a parent exists.
            class_1799 mainHandItem = livingAttacker.method_6047();
            boolean isUsingBlade = mainHandItem.method_7909() instanceof BladeItem &&
                    BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;
            boolean isViltrumite = ViltrumiteNapeBypass.isViltrumiteAttacker(livingAttacker, this.method_37908());

            if ((isUsingBlade || isViltrumite) && ogreTitan != null) {
                if (ogreTitan.isInParryWindow()) {
                    ogreTitan.performParry(livingAttacker);
                    return false;
                }

                class_3414[] slashSounds = {
                        ModSounds.SLASH1,
                        ModSounds.SLASH2,
                        ModSounds.SLASH3
                };
                class_3414 slash = slashSounds[this.field_5974.method_43048(slashSounds.length)];
                float pitch = 0.9f + this.field_5974.method_43057() * 0.1f;
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        slash, class_3419.field_15248, 8.0f, pitch);

                if (this.method_37908() instanceof class_3218 serverWorld) {
                    EffectPayload bloodPayload = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : PlayerLookup.tracking(serverWorld, class_2338.method_49638(this.method_19538()))) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }

                // Unlike the tagged path, damage and the hit reaction come before onNapeHit here,
                // and the 13 damage is followed by the 20-tick cooldown for this attacker.
                ogreTitan.hurtFromNape(source, NAPE_DAMAGE);
                ogreTitan.triggerHitReaction(attacker, false, true);
                ogreTitan.onNapeHit();
                napeHitCooldownMap.put(attackerUUID, NAPE_HIT_COOLDOWN);

                if (livingAttacker instanceof class_1657 player) {
                    player.method_7353(class_2561.method_43470("Critical hit! Ogre Titan's nape damaged!"), true);
                }

                lastNapeDamageTick = this.field_6012;
                return true;
            } else {
                if (livingAttacker instanceof class_1657 player) {
                    player.method_7353(class_2561.method_43470("Use a blade to cut the nape!"), true);
                }
            }
        }

        return false;
    }

    public boolean method_5696() {
        return true;
    }

    public boolean method_30948() {
        return true;
    }
}
