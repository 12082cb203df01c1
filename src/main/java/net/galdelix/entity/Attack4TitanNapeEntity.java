/*
 * Acts as the separately hittable nape of an Attack4TitanEntity: it follows its parent titan every
 * tick and passes qualifying hits on to the parent as damage. The parent link is stored as a
 * synced UUID plus a cached reference, which getParentTitan resolves. On the client, each tick
 * registers the nape in a static map keyed by the parent's entity id, so the titan renderer can
 * move it onto the animated bone through setRendererPosition. On the server, bone positions
 * received through setSyncedPosition are used while fresh. With neither source, the nape sits at a
 * fixed offset behind and above the parent.
 */
package net.galdelix.entity;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.BladeItem;
import daot.ColossalTitanEntity;
import daot.ModSounds;
import daot.ShifterDodgeManager;
import daot.ThunderSpearEntity;
import daot.ViltrumiteNapeBypass;
import daot.WarhammerTitanEntity;
import daot.network.EffectPayload;

import java.util.HashMap;
import java.util.Iterator;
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
import net.minecraft.class_1799;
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

public class Attack4TitanNapeEntity extends class_1308 {

    /**
     * Synced parent UUID. It stays empty until setParentTitan or loading a saved tag fills it, and
     * getParentTitan returns null while it is empty.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Attack4TitanNapeEntity.class, class_2943.field_13313);

    /**
     * Cached parent, dropped by getParentTitan once the titan is dead or removed.
     */
    private Attack4TitanEntity cachedParent;

    /**
     * Fallback placement used by positionFromStaticOffset: 1.5 blocks behind the parent's body yaw
     * and 13 blocks above its position.
     */
    private static final double NAPE_OFFSET_BACK = 1.5;

    private static final double NAPE_HEIGHT_OFFSET = 13.0;

    /**
     * Amounts passed to the parent's hurtFromNape: 13 per melee slice, 50 for a thunder spear, and
     * 25 for any other source in the area-damage tag.
     */
    private static final float NAPE_DAMAGE = 13.0f;

    private static final float THUNDER_SPEAR_NAPE_DAMAGE = 50.0f;

    private static final float EXPLOSION_NAPE_DAMAGE = 25.0f;

    /**
     * Ticks an attacker must wait after a successful slice. The server tick counts each entry
     * down, and any attacker with an entry is refused.
     */
    private static final int NAPE_HIT_COOLDOWN = 20;
    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();
    /**
     * Tick age of the last accepted hit from either path, so that at most one hit lands per tick.
     */
    private int lastNapeDamageTick = -1;

    /**
     * Client registry keyed by parent entity id, so the titan renderer can find the nape from the
     * titan alone.
     */
    private static final Map<Integer, Attack4TitanNapeEntity> clientInstances =
            new ConcurrentHashMap<>();

    /**
     * Set by setRendererPosition and cleared by the next tick. If no render call arrived since the
     * last tick, that tick falls back to the static offset.
     */
    private boolean rendererPositionedThisTick = false;

    /**
     * Bone position reported through the client hitbox sync, stamped with world time so
     * hasFreshSync can reject old values.
     */
    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1L;
    private static final int SYNC_TIMEOUT_TICKS = 10;

    /**
     * A registered nape that has since been removed is evicted and reported as null, so callers
     * only ever get a live instance.
     */
    public static Attack4TitanNapeEntity getClientInstance(int parentEntityId) {
        Attack4TitanNapeEntity nape = clientInstances.get(parentEntityId);
        if (nape != null && nape.method_31481()) {
            clientInstances.remove(parentEntityId, nape);
            return null;
        }
        return nape;
    }

    public void setRendererPosition(double x, double y, double z) {

        // The bone position is the box centre, so the entity's base is lowered by half its height.
        // Example: height 2 at y=100 gives a base at 99. The previous-position fields get the same
        // values so rendering does not interpolate from the old spot.
        double cy = y - (method_17682() / 2.0);
        method_5814(x, cy, z);
        field_6014 = x;
        field_6036 = cy;
        field_5969 = z;
        rendererPositionedThisTick = true;
    }

    public void setSyncedPosition(double x, double y, double z) {
        syncedX = x;
        syncedY = y;
        syncedZ = z;
        // Stamped with the world time rather than the entity's age, which is what hasFreshSync
        // compares against.
        lastSyncTick = method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // A sync at world time 1000 counts as fresh through time 1009 and is stale at 1010. Before
        // any sync, lastSyncTick is -1 and the result is false.
        return lastSyncTick >= 0 &&
                (method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    /**
     * At yaw 0 the offset is (0, -1.5) in x and z. That is opposite the forward vector (-sin, cos)
     * = (0, 1) used in the facing check of the hurt method, so the nape lands behind the titan.
     */
    private void positionFromStaticOffset(Attack4TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        double offsetX = Math.sin(yawRad) * NAPE_OFFSET_BACK;
        double offsetZ = -Math.cos(yawRad) * NAPE_OFFSET_BACK;

        method_5814(
                parent.method_23317() + offsetX,
                parent.method_23318() + NAPE_HEIGHT_OFFSET,
                parent.method_23321() + offsetZ
        );
    }

    public Attack4TitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The parent slot must be registered here, with an empty default, before setParentTitan or
        // the loading method can write to it.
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

    /**
     * Writing the UUID into synced data lets clients resolve the same parent. The direct cache
     * spares the server a lookup on the next tick.
     */
    public void setParentTitan(Attack4TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Resolution order: a living, non-removed cached parent first. Then, on the server, a lookup
     * by UUID that also requires the titan to be alive. On the client, a scan of
     * Attack4TitanEntity within the nape's box expanded by 50 blocks. A client nape further than
     * that from its parent gets null.
     */
    public Attack4TitanEntity getParentTitan() {
        if (cachedParent != null) {
            if (cachedParent.method_5805() && !cachedParent.method_31481()) {
                return cachedParent;
            }
            cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();
        class_1937 level = method_37908();

        if (level instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Attack4TitanEntity titan && titan.method_5805()) {
                cachedParent = titan;
                return titan;
            }
        }

        // Client side: look up the parent among nearby titans
        if (method_37908().method_8608()) {
            for (class_1297 entity : method_37908().method_18467(
                    Attack4TitanEntity.class, method_5829().method_1014(50.0))) {
                if (entity instanceof Attack4TitanEntity titan
                        && titan.method_5667().equals(uuid)) {
                    cachedParent = titan;
                    return titan;
                }
            }
        }

        return null;
    }


    protected void method_5958() {}

    public void method_6007() {}

    protected void ageBoundaryReached() {}

    public int getExperienceReward() { return 0; }
    public int method_5850() { return 0; }
    public int method_5978() { return 0; }
    /**
     * Incoming interpolated position updates are ignored; the tick method places the nape itself.
     */
    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

    @Override
    public void method_5773() {
        super.method_5773();

        // The iterator's remove is used so entries can be dropped while iterating. An entry put at
        // 20 is decremented once per server tick and removed on the 20th tick after the hit.
        if (!method_37908().method_8608() && !napeHitCooldownMap.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = napeHitCooldownMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    it.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        }

        Attack4TitanEntity parent = getParentTitan();
        if (parent == null) {
            // Without a parent, the server keeps the nape for its first 20 ticks of age, giving
            // the link time to resolve, and then discards it. The client never discards it here.
            if (!method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (method_37908().method_8608()) {
            // Purges napes that were removed or belong to another world before registering, so
            // entries from a previous world do not pile up in the static map.
            clientInstances.values().removeIf(n -> n.method_31481() || n.method_37908() != method_37908());
            clientInstances.put(parent.method_5628(), this);
            // The flag is consumed every tick, so if the renderer stops calling
            // setRendererPosition, the nape falls back to the static offset from the next tick on.
            if (rendererPositionedThisTick) {
                rendererPositionedThisTick = false;
            } else {
                positionFromStaticOffset(parent);
            }
        } else {
            if (hasFreshSync()) {

                // Synced y is the bone centre, lowered by half the height in the same way as
                // setRendererPosition.
                method_5814(syncedX, syncedY - (method_17682() / 2.0), syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }

        // Copies the parent's current and previous body yaw into the nape's yaw, body and head
        // rotations and zeroes the pitch, so its orientation matches the titan.
        method_36456(parent.field_6283);
        this.field_5982 = parent.field_6220;
        this.field_6283 = parent.field_6283;
        this.field_6220 = parent.field_6220;
        this.method_36457(0);
        this.field_6004 = 0;
        this.setHeadRotHelper(parent.field_6283);
        this.field_6259 = parent.field_6220;
    }

    private void setHeadRotHelper(float rot) {
        this.field_6241 = rot;
    }

    public boolean method_5947() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().method_8608()) return false;
        if (this.field_6012 == lastNapeDamageTick) return false;

        if (source.method_48789(class_8103.field_42242)) return false;

        // Sources in this tag take the area-damage path, which skips the cooldown, shifter, facing
        // and blade checks that melee hits face.
        if (source.method_48789(class_8103.field_42249)) {
            Attack4TitanEntity parent = getParentTitan();
            if (parent == null || parent.isTransforming()) return false;

            class_1937 level = method_37908();
            if (level instanceof class_3218 serverLevel) {
                // Spawns 40 block particles slightly above the nape, spread 0.4/0.5/0.4 with speed
                // 0.1.
                serverLevel.method_14199(
                        new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                        method_23317(), method_23318() + 0.25, method_23321(),
                        40, 0.4, 0.5, 0.4, 0.1);

                EffectPayload bloodPayload = new EffectPayload(
                        "blood", method_23317(), method_23318(), method_23321(), 1.0f);
                // The blood effect goes to each player tracking the block position the nape's
                // coordinates fall in.
                for (class_3222 player : PlayerLookup.tracking(serverLevel,
                        new class_2338((int) method_23317(), (int) method_23318(), (int) method_23321()))) {
                    ServerPlayNetworking.send(player, bloodPayload);
                }
            }

            float damage = (source.method_5526() instanceof ThunderSpearEntity)
                    ? THUNDER_SPEAR_NAPE_DAMAGE
                    : EXPLOSION_NAPE_DAMAGE;

            parent.hurtFromNape(source, damage);

            class_1297 attacker = source.method_5529();
            // The parent reacts only when the source names an attacking entity.
            if (attacker != null) {
                parent.triggerHitReaction(attacker, false, true);
            }

            lastNapeDamageTick = this.field_6012;
            return true;
        }

        class_1297 attacker = source.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) return false;

        UUID attackerUUID = livingAttacker.method_5667();
        // An attacker still in cooldown is refused before any other check.
        if (napeHitCooldownMap.containsKey(attackerUUID)) return false;

        Attack4TitanEntity parent = getParentTitan();
        // With a parent, the hit is refused during the titan's dodge frames or transformation. It
        // is also refused when the attacker has the shifter's UUID or is linked to the parent by
        // any of the next three checks.
        if (parent != null) {
            if (ShifterDodgeManager.isTitanInDodgeIFrames(parent)) return false;
            if (parent.isTransforming()) return false;

            UUID shifterUUID = parent.getShifterUUID();
            if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) return false;
            if (parent.method_5626(attacker)) return false;
            if (attacker.method_5854() == parent) return false;
            if (parent.method_5642() == attacker) return false;
        }

        // Attackers of these five titan classes cannot cut the nape.
        if (attacker instanceof AttackTitanEntity ||
                attacker instanceof ArmoredTitanEntity ||
                attacker instanceof ColossalTitanEntity ||
                attacker instanceof BeastTitanEntity ||
                attacker instanceof WarhammerTitanEntity) {
            return false;
        }

        // Reject attackers standing in front of the titan
        if (parent != null) {
            // Horizontal facing test: the dot product of the unit forward vector (-sin yaw, cos
            // yaw) with the normalised direction to the attacker. Above 0.5 means within 60
            // degrees of straight ahead, and the hit is refused. At yaw 0, an attacker offset by
            // (1, 1) in x and z gives 0.707 and is refused; one at (2, 1) gives 0.447 and is
            // allowed. An attacker within 0.01 blocks horizontally skips the test.
            float yawRad = (float) Math.toRadians(parent.field_6283);
            double forwardX = -Math.sin(yawRad);
            double forwardZ = Math.cos(yawRad);
            double toAttackerX = livingAttacker.method_23317() - parent.method_23317();
            double toAttackerZ = livingAttacker.method_23321() - parent.method_23321();
            double len = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
            if (len > 0.01) {
                double dot = (forwardX * toAttackerX + forwardZ * toAttackerZ) / len;
                if (dot > 0.5) return false;
            }
        }

        class_1799 mainHandItem = livingAttacker.method_6047();
        boolean isUsingBlade = mainHandItem.method_7909() instanceof BladeItem &&
                BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;
        boolean isViltrumite = ViltrumiteNapeBypass.isViltrumiteAttacker(
                livingAttacker, method_37908());

        // Because && binds tighter than ||, this refuses when the attacker has neither a loaded
        // blade nor the Viltrumite bypass. It also refuses whenever the parent is null, even with
        // a blade, and a player gets the same hint message in either case.
        if (!isUsingBlade && !isViltrumite || parent == null) {
            if (livingAttacker instanceof class_1657 player) {
                player.method_7353(
                        class_2561.method_43470("Use a blade to cut the nape!"), true);
            }
            return false;
        }

        class_3414[] slashSounds = {ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3};
        // One of three slash sounds is chosen uniformly, played at volume 8 with pitch between 0.9
        // and 1.0.
        class_3414 slash = slashSounds[field_5974.method_43048(slashSounds.length)];
        float pitch = 0.9f + field_5974.method_43057() * 0.1f;

        method_37908().method_43128(
                null, method_23317(), method_23318(), method_23321(),
                slash, class_3419.field_15251, 8.0f, pitch);

        class_1937 level = method_37908();
        if (level instanceof class_3218 serverLevel) {
            EffectPayload bloodPayload = new EffectPayload(
                    "blood", method_23317(), method_23318(), method_23321(), 1.0f);
            for (class_3222 player : PlayerLookup.tracking(serverLevel,
                    new class_2338((int) method_23317(), (int) method_23318(), (int) method_23321()))) {
                ServerPlayNetworking.send(player, bloodPayload);
            }
        }

        // The parent is non-null here because the check above returned when it was null.
        parent.hurtFromNape(source, NAPE_DAMAGE);
        parent.triggerHitReaction(attacker, false, true);

        // Starts this attacker's 20-tick cooldown.
        napeHitCooldownMap.put(attackerUUID, NAPE_HIT_COOLDOWN);

        if (livingAttacker instanceof class_1657 player) {
            player.method_7353(
                    class_2561.method_43470("Critical hit! Attack Titan 4's nape damaged!"), true);
        }

        lastNapeDamageTick = this.field_6012;
        return true;
    }

    /**
     * Returns false for thunder spear sources in the area-damage tag. For a living attacker, it
     * returns false only when the main-hand item is a BladeItem whose state is not EMPTY. Every
     * other case returns true, including non-spear area damage and attackers that are not living.
     */
    public boolean method_5679(class_1282 source) {
        if (source.method_48789(class_8103.field_42249)
                && source.method_5526() instanceof ThunderSpearEntity) {
            return false;
        }

        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 livingAttacker) {
            class_1799 mainHandItem = livingAttacker.method_6047();
            boolean hasLoadedBlade = mainHandItem.method_7909() instanceof BladeItem &&
                    BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;

            return !hasLoadedBlade;
        }

        return true;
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
            this.field_6011.method_12778(DATA_PARENT_UUID,
                    Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    public boolean method_5931() { return false; }

    protected void method_6087(class_1297 entity) {}

    @Override
    public boolean method_30949(class_1297 entity) {
        if (entity instanceof Attack4TitanEntity titan) return titan != getParentTitan();
        return super.method_30949(entity);
    }

    public boolean method_5810() { return true; }
}
