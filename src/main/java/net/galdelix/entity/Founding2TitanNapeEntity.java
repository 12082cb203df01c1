/*
 * Acts as the nape hitbox for a titan. The nape links to a parent Founding2TitanEntity by UUID,
 * places itself each tick at an animated bone position or at a fixed offset behind the parent, and
 * forwards accepted hits to parent.hurtFromNape. On the client, Founding2TitanRenderer moves it
 * through setRendererPosition and finds it through the static clientInstances map, keyed by parent
 * entity id. On the server, positions arrive through setSyncedPosition and are used for ten ticks,
 * after which the fixed offset takes over again. Damage is taken only on the server, at most once
 * per tick. Melee hits also need a loaded BladeItem or a Viltrumite attacker, must come from
 * outside 60 degrees of the parent's facing, and are limited by a 20-tick cooldown per attacker.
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

import java.util.Collection;
import java.util.HashMap;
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

public class Founding2TitanNapeEntity extends class_1308 {
    
    /**
     * Parent titan UUID kept in tracked entity data, so it is saved, restored and readable on the
     * client; it stays empty until setParentTitan or a load sets it.
     */
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Founding2TitanNapeEntity.class, class_2943.field_13313);
    
    /**
     * Last resolved parent. getParentTitan drops it once that titan is dead or removed, then looks
     * the titan up again by UUID.
     */
    private Founding2TitanEntity cachedParent;

    // Static offset values
    private static final double NAPE_OFFSET_BACK = 7.0; // positive = back
    /**
     * Added to the parent's Y in positionFromStaticOffset; the result is passed straight to
     * method_5814, not treated as a centre point.
     */
    private static final double NAPE_HEIGHT_OFFSET = 60.6666666667;
    
    private static final float NAPE_DAMAGE = 13.0F; // Blade nape damage
    private static final float THUNDER_SPEAR_NAPE_DAMAGE = 50.0F; // Thunder spear bypasses blade requirement
    private static final float EXPLOSION_NAPE_DAMAGE = 25.0F; // Explosion damage to nape
    /**
     * Ticks an attacker must wait after a landed blade or Viltrumite hit; method_5773 counts it
     * down once per server tick.
     */
    private static final int NAPE_HIT_COOLDOWN = 20;

    /**
     * Maps attacker UUID to the cooldown ticks left. It is server-only, and entries are deleted
     * when they reach zero, so presence in the map alone means the attacker is still blocked.
     */
    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();
    
    // Tracks the game-tick in which this nape last dealt damage, ensuring at most
    // one hit per server tick is processed (per-tick deduplication guard).
    private int lastNapeDamageTick = -1;

    // CLIENT-ONLY: Static map to track client-side instances for renderer positioning
    private static final Map<Integer, Founding2TitanNapeEntity> clientInstances = new ConcurrentHashMap<>();

    // CLIENT-ONLY: Flag to prevent static offset snap after renderer sets interpolated position
    private boolean rendererPositionedThisTick = false;

    /**
     * Last bone position received through setSyncedPosition. Y here is the hitbox centre and is
     * turned into feet Y when applied.
     */
    private double syncedX, syncedY, syncedZ;
    /**
     * World time of that sync; -1 means no sync has arrived yet.
     */
    private long lastSyncTick = -1;
    /**
     * Synced positions older than this many world ticks are ignored.
     */
    private static final int SYNC_TIMEOUT_TICKS = 10;

    /**
     * Returns the nape registered for a parent entity id. An entry that has been removed is
     * unregistered and null is returned, so callers don't move a removed instance.
     */
    public static Founding2TitanNapeEntity getClientInstance(int parentEntityId) {
        Founding2TitanNapeEntity instance = clientInstances.get(parentEntityId);
        if (instance != null && instance.method_31481()) {
            clientInstances.remove(parentEntityId, instance);
            return null;
        }
        return instance;
    }

    /** CLIENT-ONLY: Renderer calls this with interpolated position. Y offset by standard half-height for correct hitbox. */
    public void setRendererPosition(double x, double y, double z) {
        // Offset feet Y from eye position (interpolated) so hitbox is centered correctly each frame
        double cy = y - (double)(this.method_17682() / 2.0f);
        // Example: for a hitbox 2.0 tall, a reported centre Y of 100.0 becomes feet Y 99.0.
        this.method_5814(x, cy, z);
        // Writing the coordinates into these fields as well leaves nothing to interpolate from, so
        // the hitbox jumps straight to the bone.
        this.field_6014 = x;
        this.field_6036 = cy;
        this.field_5969 = z;
        // method_5773 reads and clears this flag on the client, and skips positionFromStaticOffset
        // for that tick.
        this.rendererPositionedThisTick = true;
    }

    /** Stores the bone position reported by the client; used while fresh, otherwise the static offset applies. */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // Stamped with world time from method_8510 so hasFreshSync can measure the age of the
        // sync.
        this.lastSyncTick = this.method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // Example: a sync stamped at time 100 is fresh through time 109 and stale from 110, after
        // which the server falls back to the static offset.
        return lastSyncTick >= 0 && (this.method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }


    /**
     * Places the nape NAPE_OFFSET_BACK blocks behind the parent's body yaw and NAPE_HEIGHT_OFFSET
     * above it. Yaw 0 gives an X/Z offset of (0, -7), so the nape sits at parent Z minus 7; yaw 90
     * gives roughly (7, 0). This direction is the opposite of the forward vector used by the
     * frontal check in method_5643.
     */
    private void positionFromStaticOffset(Founding2TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        double offsetX = Math.sin(yawRad) * NAPE_OFFSET_BACK;
        double offsetZ = -Math.cos(yawRad) * NAPE_OFFSET_BACK;
        this.method_5814(
                parent.method_23317() + offsetX,
                parent.method_23318() + NAPE_HEIGHT_OFFSET,
                parent.method_23321() + offsetZ
        );
    }
    public Founding2TitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
        this.field_5960 = true;
        this.method_5684(true);
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Registers the parent UUID slot with an empty default, which getParentTitan treats as
        // having no parent.
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

    /**
     * Returning false stops the nape from being despawned by distance to players; it removes
     * itself in method_5773 when it has no parent.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 1.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    /**
     * Stores the UUID in tracked data and also caches the titan, so the next getParentTitan call
     * needs no lookup.
     */
    public void setParentTitan(Founding2TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Resolves the parent in this order: the cached instance if it is still alive and not removed;
     * then the tracked UUID through the server level's lookup; then, on the client, a scan for a
     * matching UUID. Returns null when no UUID is set or nothing matches. Each successful lookup
     * refills the cache.
     */
    public Founding2TitanEntity getParentTitan() {
        if (cachedParent != null) {
            if (cachedParent.method_5805() && !cachedParent.method_31481()) {
                return cachedParent;
            }
            cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();

        class_1937 level = this.method_37908();
        if (level instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            if (entity instanceof Founding2TitanEntity titan && titan.method_5805()) {
                cachedParent = titan;
                return titan;
            }
        }

        // The client scans Founding2TitanEntity instances within 128 blocks of this box; a parent
        // farther away is not found, and the call returns null.
        if (this.method_37908().method_8608()) {
            // Client: search nearby titans for the matching UUID
            var nearbyTitans = this.method_37908().method_18467(Founding2TitanEntity.class,
                    this.method_5829().method_1014(128.0D));

            for (class_1297 entity : nearbyTitans) {
                if (entity instanceof Founding2TitanEntity titan && titan.method_5667().equals(uuid)) {
                    cachedParent = titan;
                    return titan;
                }
            }
        }
        return null;
    }

    /**
     * Left empty so these base-class hooks do nothing for the nape.
     */
    protected void method_5958() {}

    public void method_6007() {}

    protected void ageBoundaryReached() {}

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
        // Ignore server position interpolation - we rely on renderer position
    }

    @Override
    public void method_5773() {
        // super runs first, so the position set below replaces whatever position the base tick
        // left this tick.
        super.method_5773();

        // Tick down per-attacker nape hit cooldowns
        if (!this.method_37908().method_8608() && !napeHitCooldownMap.isEmpty()) {
            var iter = napeHitCooldownMap.entrySet().iterator();
            while (iter.hasNext()) {
                var entry = iter.next();
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    iter.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        }

        Founding2TitanEntity parent = getParentTitan();
        if (parent == null) {
            // With no parent, the server discards the nape only once its tick counter field_6012
            // exceeds 20. This leaves a short window for the parent to be resolved after spawning
            // or loading.
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
        } else {
            // CLIENT: If renderer positioned us this tick, skip static offset override
            if (this.method_37908().method_8608()) {
                // Prunes removed entries and entries from another level, then registers this nape
                // under the parent's entity id, so the renderer's getClientInstance finds the
                // current instance.
                clientInstances.values().removeIf(n -> n.method_31481() || n.method_37908() != this.method_37908());
                clientInstances.put(parent.method_5628(), this);
                if (rendererPositionedThisTick) {
                    // Renderer already set our position with interpolation - don't override
                    rendererPositionedThisTick = false;
                } else {
                    // No renderer update - compute static position locally
                    positionFromStaticOffset(parent);
                }
            } else {
                // SERVER: Use synced position if fresh, otherwise fall back to static offset
                if (hasFreshSync()) {
                    // Synced Y is the bone centre, so half the height is subtracted just as
                    // setRendererPosition does, keeping the server and client hitboxes aligned.
                    double cy = syncedY - (double)(this.method_17682() / 2.0f);
                    this.method_5814(syncedX, cy, syncedZ);
                } else {
                    positionFromStaticOffset(parent);
                }
            }

            // Follow the parent's rotation
            this.method_36456(parent.field_6283);
            this.field_5982 = parent.field_6220;
            this.field_6283 = parent.field_6283;
            this.field_6220 = parent.field_6220;
            this.method_36457(0);

            // Sync head rotation
            this.field_6004 = 0.0F;
            this.setHeadRotHelper(parent.field_6283);
            this.field_6259 = parent.field_6220;
        }
    }

    // Sets the head rotation
    private void setHeadRotHelper(float rot) {
        this.field_6241 = rot;
    }

    public boolean method_5947() { return true; }

    /**
     * The nape itself is never damaged, since super is not called. Accepted hits go to
     * parent.hurtFromNape instead, and only on the server. Explosions in the field_42249 branch
     * land whenever the parent exists and is not transforming. Any other source needs a living
     * attacker that passes, in order, the cooldown, dodge, transforming, shifter, rider,
     * titan-type and frontal checks, and then holds a loaded blade or is a Viltrumite attacker. An
     * accepted hit returns true and marks the tick; a rejected hit returns false.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (this.method_37908().method_8608()) return false;

        // Per-tick deduplication: if this nape already dealt damage to the parent
        // titan this tick, drop any further hits silently.
        if (this.field_6012 == lastNapeDamageTick) return false;

        // Sources carrying the field_42242 tag are dropped before any other check.
        if (source.method_48789(class_8103.field_42242)) return false;

        if (source.method_48789(class_8103.field_42249)) {
            Founding2TitanEntity parent = getParentTitan();
            // CONDITION: Explosion damage applies only if titan is NOT transforming
            if (parent != null && !parent.isTransforming()) {

                // --- VISUAL EFFECTS START ---
                class_1937 level = this.method_37908();
                if (level instanceof class_3218 serverLevel) {
                    // Spawn blood particles around the nape
                    serverLevel.method_14199(
                            new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                            this.method_23317(),
                            this.method_23318() + 0.25,
                            this.method_23321(),
                            40,
                            0.4, 0.5, 0.4,
                            0.1
                    );

                    Collection<class_3222> trackingPlayers = PlayerLookup.tracking(serverLevel,
                            new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()));
                    EffectPayload bloodPayload = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : trackingPlayers) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }
                // --- VISUAL EFFECTS END ---

                // Thunder spear = 50 damage, other explosions = EXPLOSION_NAPE_DAMAGE
                float damage = source.method_5526() instanceof ThunderSpearEntity
                        ? THUNDER_SPEAR_NAPE_DAMAGE
                        : EXPLOSION_NAPE_DAMAGE;
                parent.hurtFromNape(source, damage);
                // The hit reaction needs an attacker entity, so an explosion without one still
                // deals damage but triggers no reaction.
                class_1297 attacker = source.method_5529();
                if (attacker != null) {
                    parent.triggerHitReaction(attacker, false, true); // isNape = true
                }
                // Record that we have processed damage this tick so no concurrent or
                // cascading hit in the same game tick can land a second time.
                lastNapeDamageTick = this.field_6012;
                return true;
            }
            // An explosion with no parent, or with a transforming parent, is rejected without
            // marking the tick, so a later hit in the same tick can still land.
            return false;
        }

        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 livingAttacker) {
            UUID attackerUUID = livingAttacker.method_5667();

            // Per-attacker cooldown: prevents spam-hitting the nape
            if (napeHitCooldownMap.containsKey(attackerUUID)) return false;
            
            Founding2TitanEntity parent = getParentTitan();

            // DODGE CHECK: Ignore hits if titan is in dodge i-frames
            if (parent != null && ShifterDodgeManager.isTitanInDodgeIFrames(parent)) return false;

            // Ignore hits if titan is transforming
            if (parent != null && parent.isTransforming()) return false;

            if (parent != null) {
                UUID shifterUUID = parent.getShifterUUID();
                // The titan's own shifter cannot hurt its nape.
                if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) return false;
                
                // Ignore hits from entities riding or controlling the titan
                if (parent.method_5626(attacker)) return false;
                if (attacker.method_5854() == parent) return false;
                if (parent.method_5642() == attacker) return false;
            }

            // Hits from these titan entity types never count as nape hits.
            if (attacker instanceof AttackTitanEntity ||
                    attacker instanceof ArmoredTitanEntity ||
                    attacker instanceof ColossalTitanEntity ||
                    attacker instanceof BeastTitanEntity ||
                    attacker instanceof WarhammerTitanEntity) {
                return false;
            }

            // Frontal protection check
            if (parent != null) {
                // The forward vector is the unit direction of the parent's body yaw, opposite to
                // the nape offset. dot is the cosine of the horizontal angle to the attacker, and
                // a value above 0.5 means within 60 degrees of facing. Example at yaw 0: an
                // attacker at +Z gives dot 1.0 and is blocked; one at (10, 10) gives about 0.71
                // and is blocked; one at +X gives 0 and passes.
                float yawRad = (float) Math.toRadians(parent.field_6283);
                double forwardX = -Math.sin(yawRad);
                double forwardZ = Math.cos(yawRad);
                double toAttackerX = livingAttacker.method_23317() - parent.method_23317();
                double toAttackerZ = livingAttacker.method_23321() - parent.method_23321();
                double len = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
                // An attacker within 0.01 blocks horizontally of the parent's centre has no usable
                // direction, so the frontal check is skipped for it.
                if (len > 0.01) {
                    double dot = (forwardX * toAttackerX + forwardZ * toAttackerZ) / len;
                    if (dot > 0.5) return false;
                }
            }

            boolean isUsingBlade;

            // A blade counts only when its state is not EMPTY, the same test used in method_5679.
            class_1799 mainHandItem = livingAttacker.method_6047();
            isUsingBlade = mainHandItem.method_7909() instanceof BladeItem &&
                    BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;

            // Viltrumite punches can also harm the nape
            boolean isViltrumite = ViltrumiteNapeBypass.isViltrumiteAttacker(livingAttacker, this.method_37908());

            // With no parent, a blade or Viltrumite hit falls through to the reminder message and
            // returns false.
            if (isUsingBlade || isViltrumite) {
                if (parent != null) {
                    // Play one of three slash sounds at random on each nape hit
                    class_3414[] slashSounds = {ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3};
                    // method_43048(3) picks index 0 to 2, and the pitch falls between 0.9 and 1.0.
                    class_3414 slash = slashSounds[this.field_5974.method_43048(3)];
                    float pitch = 0.9f + this.field_5974.method_43057() * 0.1f;
                    // Broadcast the sound so all nearby players hear it
                    this.method_37908().method_43128(
                            null,
                            this.method_23317(), this.method_23318(), this.method_23321(),
                            slash,
                            class_3419.field_15251,
                            8.0f,
                            pitch
                    );
                    // Blood effect at the nape hit location
                    class_1937 level = this.method_37908();
                    if (level instanceof class_3218 serverLevel) {
                        Collection<class_3222> trackingPlayers0 = PlayerLookup.tracking(serverLevel,
                                new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()));
                        EffectPayload bloodPayload0 = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                        for (class_3222 player0 : trackingPlayers0) {
                            ServerPlayNetworking.send(player0, bloodPayload0);
                        }
                    }
                    // Damage goes directly to parent titan
                    parent.hurtFromNape(source, NAPE_DAMAGE);
                    parent.triggerHitReaction(attacker, false, true); // isNape = true
                    // The cooldown starts only on a landed hit; rejected attempts do not start it.
                    napeHitCooldownMap.put(attackerUUID, NAPE_HIT_COOLDOWN);
                    if (livingAttacker instanceof class_1657 playerAtkN) {
                        playerAtkN.method_7353(class_2561.method_43470("Critical hit! Founding Titan 2's nape damaged!"), true);
                    }
                    // Lock per-tick deduplication so explosions can't stack with this hit
                    lastNapeDamageTick = this.field_6012;
                    return true;
                }
            }

            // Reached when every earlier check passed but there was no loaded blade and no
            // Viltrumite attacker, or when there was no parent; the hint goes to the player's
            // action bar.
            if (livingAttacker instanceof class_1657 playerAtk) {
                playerAtk.method_7353(class_2561.method_43470("Use a blade to cut the nape!"), true);
            }
        }
        return false;
    }

    /**
     * Reports which sources the nape is immune to. A thunder spear explosion returns false; a
     * living attacker makes it immune unless that attacker holds a loaded blade; any other source
     * returns true.
     */
    public boolean method_5679(class_1282 source) {
        if (source.method_48789(class_8103.field_42249) && source.method_5526() instanceof ThunderSpearEntity) {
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

    /**
     * Writes the parent UUID under ParentTitan only when one is set, so a nape with no parent
     * saves no key.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isPresent()) tag.method_25927("ParentTitan", parentUUID.get());
    }

    /**
     * Restores the UUID into tracked data. cachedParent stays null, so getParentTitan looks the
     * titan up on first use.
     */
    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("ParentTitan")) {
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    public boolean method_5931() { return false; }

    protected void method_6087(class_1297 entity) {}

    /**
     * The nape does not collide with its own parent but does collide with any other
     * Founding2TitanEntity; all other entities follow the base rule.
     */
    @Override
    public boolean method_30949(class_1297 entity) {
        if (entity instanceof Founding2TitanEntity titan) {
            return titan != this.getParentTitan();
        }
        return super.method_30949(entity);
    }

    public boolean method_5810() {
        return true;
    }

}
