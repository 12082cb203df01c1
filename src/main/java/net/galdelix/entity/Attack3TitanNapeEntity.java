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

/**
 * Invisible nape hitbox kept 1.5 behind and 13 above an Attack3TitanEntity. Accepted hits go to
 * parent.hurtFromNape instead of lowering its own health.
 */
public class Attack3TitanNapeEntity extends class_1308 {

    // Synced entity data — parent UUID for lookups
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
            class_2945.method_12791(Attack3TitanNapeEntity.class, class_2943.field_13313);

    // Cached parent reference to avoid UUID lookups every tick
    private Attack3TitanEntity cachedParent;

    // Nape hit offsets from parent position
    private static final double NAPE_OFFSET_BACK = 1.5;  // Behind the titan
    private static final double NAPE_HEIGHT_OFFSET = 13.0;  // High up on the neck

    // Hit damage values
    private static final float NAPE_DAMAGE = 13.0F;
    private static final float THUNDER_SPEAR_NAPE_DAMAGE = 50.0F;
    private static final float EXPLOSION_NAPE_DAMAGE = 25.0F;

    // Hit cooldown
    private static final int NAPE_HIT_COOLDOWN = 20;
    /**
     * Per-attacker cooldown in ticks, touched only on the server. Only the blade and
     * ViltrumiteNapeBypass path adds entries, and since nothing writes them to NBT they reset on
     * reload.
     */
    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();

    // Tick of the last accepted nape hit, so only one hit lands per tick
    private int lastNapeDamageTick = -1;

    // Client-side: registry of active nape entities keyed by parent titan entity ID.
    private static final Map<Integer, Attack3TitanNapeEntity> clientInstances = new ConcurrentHashMap<>();

    /**
     * Get the client-side nape entity for a given parent titan entity ID.
     * Used by the renderer to position the nape each frame.
     */
    public static Attack3TitanNapeEntity getClientInstance(int parentEntityId) {
        // Returns null until a nape with a resolved parent has ticked on the client. The map is
        // static, and method_5773 prunes removed entries and entries from other levels.
        return clientInstances.get(parentEntityId);
    }

    // Set when the renderer has positioned the nape; the next client tick then keeps that position
    private boolean rendererPositionedThisTick = false;

    public void setRendererPosition(double x, double y, double z) {
        // Apply the same hitbox center offset
        double cy = y - this.method_17682() / 2.0;
        // With method_17682() at 2.0, y = 15.0 places the entity at 14.0.
        this.method_5814(x, cy, z);
        // Sync last-tick positions too
        this.field_6014 = x;
        this.field_6036 = cy;
        this.field_5969 = z;
        this.rendererPositionedThisTick = true;
    }

    // Externally supplied position, used server-side while it is fresh
    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10; // If no sync for this many ticks, use fallback

    /**
     * Update the synced position.
     */
    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x;
        this.syncedY = y;
        this.syncedZ = z;
        // hasFreshSync compares against the same level counter recorded here.
        this.lastSyncTick = this.method_37908().method_8510();
    }

    /**
     * Check if we have a recent position sync.
     */
    private boolean hasFreshSync() {
        // -1 means never synced. A sync at 100 is fresh through 109; from 110 the static offset is
        // used.
        return this.lastSyncTick >= 0 && this.method_37908().method_8510() - this.lastSyncTick < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Position the nape behind and above the parent using a fixed offset from its current position and body yaw.
     */
    private void positionFromStaticOffset(Attack3TitanEntity parent) {
        float yawRad = (float) Math.toRadians(parent.field_6283);
        // The signs are the reverse of the eye's forward offset: yaw 0 gives (0, 13, -1.5), and
        // yaw 90 gives (1.5, 13, ~0).
        double offsetX = Math.sin(yawRad) * NAPE_OFFSET_BACK;
        double offsetZ = -Math.cos(yawRad) * NAPE_OFFSET_BACK;
        this.method_5814(
            parent.method_23317() + offsetX,
            parent.method_23318() + NAPE_HEIGHT_OFFSET,
            parent.method_23321() + offsetZ
        );
    }

    public Attack3TitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true; // No clip
        this.method_5684(true); // Invulnerable
        this.method_5648(true); // Invisible
        this.method_18382(); // Refresh dimensions
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_PARENT_UUID, Optional.empty());
    }

    public boolean method_5974(double distanceToClosestPlayer) {
        return false; // Never despawn
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 1.0D)  // Minimal health (not meant to be destroyed)
                .method_26868(class_5134.field_23719, 0.0D);
    }

    public void setParentTitan(Attack3TitanEntity titan) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
        this.cachedParent = titan;
    }

    /**
     * Get the parent Attack3Titan.
     * Returns the cached parent while it is alive; otherwise looks it up by UUID
     * (by entity lookup on the server, by a nearby scan on the client).
     */
    public Attack3TitanEntity getParentTitan() {
        // Check cached parent first
        if (this.cachedParent != null) {
            if (this.cachedParent.method_5805() && !this.cachedParent.method_31481()) {
                return this.cachedParent;
            }
            this.cachedParent = null;
        }

        // Look up from UUID
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) return null;

        UUID uuid = parentUUID.get();

        // Server side: direct lookup in the nape's own level
        class_1937 level = this.method_37908();
        if (level instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            // Unlike the client scan below, which matches on UUID alone, this lookup also requires
            // method_5805().
            if (entity instanceof Attack3TitanEntity titan && titan.method_5805()) {
                this.cachedParent = titan;
                return titan;
            }
        }

        // Client side: bounding box scan
        if (this.method_37908().method_8608()) {
            // A parent more than 50 beyond this box is not found, and the client gets null.
            for (class_1297 entity : this.method_37908().method_18467(Attack3TitanEntity.class,
                    this.method_5829().method_1014(50.0))) {
                if (entity instanceof Attack3TitanEntity titan && titan.method_5667().equals(uuid)) {
                    this.cachedParent = titan;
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
        // No-op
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
        // No interpolation - handled manually
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Tick down hit cooldowns (server-side only)
        if (!this.method_37908().method_8608() && !napeHitCooldownMap.isEmpty()) {
            // Counts down once per server tick. An entry put at 20 is removed on the tick it would
            // reach 0, so the map only holds running cooldowns.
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

        Attack3TitanEntity parent = getParentTitan();
        if (parent == null) {
            // Parent is dead/removed - remove this orphan entity (server only,
            // and not within 20 ticks of spawn to give the parent time to load)
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            return;
        }

        if (this.method_37908().method_8608()) {
            // Client-side: drop instances that were removed or belong to another world,
            // then register this instance so the renderer can find it
            clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
            clientInstances.put(parent.method_5628(), this);

            // If the renderer already positioned us this frame, skip tick positioning
            // to avoid jitter from stale parent data overwriting a fresh render position
            if (this.rendererPositionedThisTick) {
                this.rendererPositionedThisTick = false; // reset for next render frame
            } else {
                // No renderer position update — use static offset
                positionFromStaticOffset(parent);
            }
        } else {
            // Server-side: use synced position if fresh, otherwise static offset fallback
            if (this.hasFreshSync()) {
                // Apply the same hitbox center offset to synced position
                double cy = syncedY - this.method_17682() / 2.0;
                this.method_5814(syncedX, cy, syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }

        // Always rotate with parent
        this.method_36456(parent.field_6283);
        this.field_5982 = parent.field_6220;
        this.field_6283 = parent.field_6283;
        this.field_6220 = parent.field_6220;
        this.method_36457(0.0F); // Don't pitch independently
        this.field_6004 = 0.0F;
        setHeadRotHelper(parent.field_6283);
        this.field_6259 = parent.field_6220;
    }

    // Helper to set head rotation (avoids naming conflict)
    private void setHeadRotHelper(float rot) {
        this.field_6241 = rot;
    }

    public boolean method_5947() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // lastNapeDamageTick starts at -1, so the first hit is never refused by the dedup. Only
        // accepted hits update it, so a refused hit doesn't block another one in the same tick.
        if (this.method_37908().method_8608()) return false;

        // Per-tick dedup: only one nape hit is accepted per tick
        if (this.field_6012 == lastNapeDamageTick) return false;

        if (source.method_48789(class_8103.field_42242)) {
            return false;
        }

        // Tagged hits skip the blade checks and damage the parent directly
        if (source.method_48789(class_8103.field_42249)) {
            Attack3TitanEntity parent = getParentTitan();
            // Tagged hits ignore dodge i-frames, the shifter, passengers and the attacker
            // cooldown. They need only a parent that isn't transforming.
            if (parent != null && !parent.isTransforming()) {
                // Spawn blood particles at nape position and sync to all tracking players
                class_1937 level = this.method_37908();
                if (level instanceof class_3218 serverLevel) {
                    serverLevel.method_14199(
                            new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                            this.method_23317(), this.method_23318() + 0.25, this.method_23321(),
                            40, 0.4, 0.5, 0.4, 0.1
                    );
                    EffectPayload bloodPayload = new EffectPayload("blood",
                            this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                    for (class_3222 player : PlayerLookup.tracking(serverLevel,
                            new class_2338((int) this.method_23317(), (int) this.method_23318(), (int) this.method_23321()))) {
                        ServerPlayNetworking.send(player, bloodPayload);
                    }
                }
                // ThunderSpearEntity as the direct source deals 50, and any other tagged hit deals
                // 25, against 13 for a blade cut.
                float damage = source.method_5526() instanceof ThunderSpearEntity ? THUNDER_SPEAR_NAPE_DAMAGE : EXPLOSION_NAPE_DAMAGE;
                parent.hurtFromNape(source, damage);
                class_1297 attacker = source.method_5529();
                // A tagged hit may have no attacker. The hit reaction is then skipped, but the
                // damage still lands.
                if (attacker != null) {
                    parent.triggerHitReaction(attacker, false, true);
                }
                this.lastNapeDamageTick = this.field_6012;
                return true;
            }
            return false;
        }

        class_1297 attacker = source.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) return false;

        UUID attackerUUID = livingAttacker.method_5667();
        // Checked before the parent rules, so an attacker on cooldown is refused first.
        if (napeHitCooldownMap.containsKey(attackerUUID)) return false;

        // Check if attacker owns/controls the parent titan
        Attack3TitanEntity parent = getParentTitan();
        if (parent != null) {
            // Block damage during evasive i-frames (player + AI)
            if (ShifterDodgeManager.isTitanInDodgeIFrames(parent)) {
                return false;
            }
            // Block damage during transformation/dissolution
            if (parent.isTransforming()) {
                return false;
            }
            // Block shifter's damage via shifter UUID
            UUID shifterUUID = parent.getShifterUUID();
            if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) {
                return false;
            }
            // Block passengers of the parent
            if (parent.method_5626(attacker)) {
                return false;
            }
            // Block if attacker is riding the parent
            if (attacker.method_5854() == parent) return false;
            // Block if attacker is controlling the parent
            if (parent.method_5642() == attacker) return false;
        }

        // Block damage from any titan
        if (attacker instanceof AttackTitanEntity ||
            attacker instanceof ArmoredTitanEntity ||
            attacker instanceof ColossalTitanEntity ||
            attacker instanceof BeastTitanEntity ||
            attacker instanceof WarhammerTitanEntity) {
            return false;
        }

        // Attacks from in front of the titan can't reach the nape
        if (parent != null) {
            // Forward for yaw θ is (-sin θ, cos θ). Its dot with the unit vector to the attacker
            // is the cosine of the angle between them, so a value above 0.5 means within 60
            // degrees of facing. At yaw 0 the titan faces +Z: an attacker at offset (1, 1) gives
            // 0.707 and is refused, while one at (1, 0) gives 0 and is allowed. The angle is
            // measured from the parent's position, not the nape's.
            float yawRad = (float) Math.toRadians(parent.field_6283);
            double forwardX = -Math.sin(yawRad);
            double forwardZ = Math.cos(yawRad);

            double toAttackerX = livingAttacker.method_23317() - parent.method_23317();
            double toAttackerZ = livingAttacker.method_23321() - parent.method_23321();
            double len = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
            // An attacker within 0.01 horizontally, such as one straight above the parent, skips
            // the facing test.
            if (len > 0.01) {
                double dot = (forwardX * toAttackerX + forwardZ * toAttackerZ) / len;
                // dot > 0.5 means attacker is in front of the titan
                if (dot > 0.5) {
                    return false;
                }
            }
        }

        // A BladeItem counts as loaded in any state but EMPTY.
        class_1799 mainHandItem = livingAttacker.method_6047();
        // Check if attacker is holding a blade that isn't empty
        boolean hasLoadedBlade = mainHandItem.method_7909() instanceof BladeItem &&
            BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;

        boolean isViltrumite = ViltrumiteNapeBypass.isViltrumiteAttacker(livingAttacker, method_37908());
        // Attackers flagged by ViltrumiteNapeBypass pass without a blade.
        if ((hasLoadedBlade || isViltrumite) && parent != null) {
            // Play slash sound at nape position
            class_3414[] slashSounds = {
                    ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3
            };
            class_3414 slash = slashSounds[this.field_5974.method_43048(slashSounds.length)];
            float pitch = 0.9F + this.field_5974.method_43057() * 0.1F;
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), slash, class_3419.field_15251, 8.0F, pitch);

            // Spawn blood at nape position and sync to all tracking players
            class_1937 level = this.method_37908();
            if (level instanceof class_3218 serverLevel) {
                EffectPayload bloodPayload = new EffectPayload("blood",
                        this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
                for (class_3222 player : PlayerLookup.tracking(serverLevel,
                        new class_2338((int) this.method_23317(), (int) this.method_23318(), (int) this.method_23321()))) {
                    ServerPlayNetworking.send(player, bloodPayload);
                }
            }
            // Apply nape damage to parent
            parent.hurtFromNape(source, NAPE_DAMAGE);
            // The cooldown below is set only on this path; tagged hits never set one.
            parent.triggerHitReaction(attacker, false, true);

            // Apply cooldown
            napeHitCooldownMap.put(attackerUUID, NAPE_HIT_COOLDOWN);

            if (livingAttacker instanceof class_1657 player) {
                player.method_7353(class_2561.method_43470("Critical hit! Attack Titan 3's nape damaged!"), true);
            }
            this.lastNapeDamageTick = this.field_6012;
            return true;
        } else {
            if (livingAttacker instanceof class_1657 player) {
                player.method_7353(class_2561.method_43470("Use a blade to cut the nape!"), true);
            }
            return false;
        }
    }

    /**
     * Returns false for tagged hits whose direct source is a ThunderSpearEntity and for living
     * attackers holding a loaded blade. Everything else returns true, including sources with no
     * living attacker.
     */
    public boolean method_5679(class_1282 source) {
        // Thunder Spear hits of this tag are let through so method_5643 can handle them
        if (source.method_48789(class_8103.field_42249) && source.method_5526() instanceof ThunderSpearEntity) {
            return false;
        }

        // Living attackers are only let through with a loaded blade
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 livingAttacker) {
            class_1799 mainHandItem = livingAttacker.method_6047();
            boolean hasLoadedBlade = mainHandItem.method_7909() instanceof BladeItem &&
                BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;

            // If attacker does NOT have a loaded blade, invincible (block)
            return !hasLoadedBlade;
        }
        return true;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Only the parent UUID is saved; cooldowns and the dedup tick start fresh after loading.
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isPresent()) {
            tag.method_25927("ParentTitan", parentUUID.get());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Without the key the UUID stays empty, and the server discards the nape after 20 ticks.
        if (tag.method_25928("ParentTitan")) {
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    public boolean method_5931() {
        return false;
    }

    protected void method_6087(class_1297 entity) {
    }

    @Override
    public boolean method_30949(class_1297 entity) {
        // Collides with other Attack3TitanEntity instances but not with its own parent.
        if (entity instanceof Attack3TitanEntity titan) {
            return titan != getParentTitan();
        }
        return super.method_30949(entity);
    }

    public boolean method_5810() {
        return true;
    }
}
