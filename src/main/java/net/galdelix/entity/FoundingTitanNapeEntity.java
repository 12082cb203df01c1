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
 * This is the invisible nape hitbox of the Founding Titan, kept 1.5 blocks behind the parent and
 * 13 above it. Blade, Viltrumite and explosion hits here reach the parent through hurtFromNape.
 */
public class FoundingTitanNapeEntity extends class_1308 {

    // Synced data for parent titan UUID
    private static final class_2940<Optional<UUID>> DATA_PARENT_UUID =
        class_2945.method_12791(FoundingTitanNapeEntity.class, class_2943.field_13313);

    // Cached parent reference
    private FoundingTitanEntity cachedParent = null;

    // Nape offset from parent center in model blocks
    private static final double NAPE_OFFSET_BACK = 1.5;
    private static final double NAPE_HEIGHT_OFFSET = 13.0;

    // Nape damage values
    private static final float NAPE_DAMAGE = 13.0F;
    /**
     * A Thunder Spear is recognised by the source's direct entity, not by its attacker; every
     * other explosion deals 25.
     */
    private static final float THUNDER_SPEAR_NAPE_DAMAGE = 50.0F;
    private static final float EXPLOSION_NAPE_DAMAGE = 25.0F;

    // Nape hit cooldown (1 second = 20 ticks) per attacker
    private static final int NAPE_HIT_COOLDOWN = 20;
    /**
     * This map is used on the server only. An attacker is blocked while their UUID is present;
     * tick() counts each entry down by one and removes it at 0.
     */
    private final Map<UUID, Integer> napeHitCooldownMap = new HashMap<>();

    // Track last damage application tick to prevent duplicate damage events
    private int lastNapeDamageTick = -1;

    // Client-side registry to link nape entities with their parent, keyed by the parent's entity ID
    private static final Map<Integer, FoundingTitanNapeEntity> clientInstances = new ConcurrentHashMap<>();

    /**
     * Gets the nape entity for a given parent entity ID (client-side only).
     */
    public static FoundingTitanNapeEntity getClientInstance(int parentEntityId) {
        // Returns null until this nape has ticked on the client with its parent found; a later
        // nape for the same id replaces the earlier one.
        return clientInstances.get(parentEntityId);
    }

    /**
     * Sets the nape's position from the renderer.
     * The given y is the hitbox center; the entity is placed half its height below it.
     * Also sets prev position to current to eliminate lerp effect.
     */
    private boolean rendererPositionedThisTick = false;
    
    public void setRendererPosition(double x, double y, double z) {
        // For example, a height of 1.0 and a center y of 80.0 give a bottom of 79.5.
        double cy = y - (this.method_17682() / 2.0);
        this.method_5814(x, cy, z);
        this.field_6014 = x; this.field_6036 = cy; this.field_5969 = z;
        this.rendererPositionedThisTick = true;
    }

    // Synced nape position from parent server tick
    private double syncedX, syncedY, syncedZ;
    private long lastSyncTick = -1;
    private static final int SYNC_TIMEOUT_TICKS = 10; // ~0.5s, force local recompute if stale

    public void setSyncedPosition(double x, double y, double z) {
        this.syncedX = x; this.syncedY = y; this.syncedZ = z;
        this.lastSyncTick = this.method_37908().method_8510();
    }

    private boolean hasFreshSync() {
        // A sync stamped at world time 100 is used through time 109 and ignored from 110 onward.
        return lastSyncTick >= 0 && (this.method_37908().method_8510() - lastSyncTick) < SYNC_TIMEOUT_TICKS;
    }

    /**
     * Positions the nape hitbox using a static offset based on the parent's body rotation.
     * This keeps the hitbox at a fixed distance/angle from the parent's body.
     */
    private void positionFromStaticOffset(FoundingTitanEntity parent) {
        // At body yaw 0 the nape sits at (x, y + 13, z - 1.5), on the side opposite the eye's +2;
        // at yaw 90 it sits at (x + 1.5, y + 13, z).
        float yawRad = (float) Math.toRadians(parent.field_6283);
        double offsetX = Math.sin(yawRad) * NAPE_OFFSET_BACK;
        double offsetZ = -Math.cos(yawRad) * NAPE_OFFSET_BACK;
        this.method_5814(
            parent.method_23317() + offsetX,
            parent.method_23318() + NAPE_HEIGHT_OFFSET,
            parent.method_23321() + offsetZ
        );
    }

    public FoundingTitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
        this.field_5960 = true;
        this.method_5684(true); // Prevent default damage, handle in method_5643()
        this.method_5648(true);
        this.method_18382();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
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

    public void setParentTitan(FoundingTitanEntity parent) {
        this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(parent.method_5667()));
        this.cachedParent = parent;
    }

    public FoundingTitanEntity getParentTitan() {
        if (this.cachedParent != null) {
            if (this.cachedParent.method_5805() && !this.cachedParent.method_31481()) {
                return this.cachedParent;
            }
            this.cachedParent = null;
        }

        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isEmpty()) {
            return null;
        }

        UUID uuid = parentUUID.get();
        class_1937 lvl = this.method_37908();
        if (lvl instanceof class_3218 serverLevel) {
            class_1297 entity = serverLevel.method_14190(uuid);
            // On the server, a titan that is found but not alive is treated as missing.
            if (entity instanceof FoundingTitanEntity parent && parent.method_5805()) {
                this.cachedParent = parent;
                return parent;
            }
        }

        // On the client only titans within the nape's box grown by 50 blocks are found; a parent
        // farther away reads as null.
        if (this.method_37908().method_8608()) {
            for (class_1297 entity : this.method_37908().method_18467(FoundingTitanEntity.class,
                    this.method_5829().method_1014(50.0))) {
                if (entity instanceof FoundingTitanEntity parent && parent.method_5667().equals(uuid)) {
                    this.cachedParent = parent;
                    return parent;
                }
            }
        }

        return null;
    }

    @Override
    protected void method_5958() {
        // no-op
    }

    @Override
    public void method_6007() {
        // Disabled
    }

    protected void ageBoundaryReached() {
    }

    public int getExperienceReward() {
        return 0;
    }

    @Override
    public int method_5850() {
        return 0;
    }

    @Override
    public int method_5978() {
        return 0;
    }

    @Override
    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        // disable interpolation
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Server-side cooldown map decay
        if (!this.method_37908().method_8608() && !napeHitCooldownMap.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = napeHitCooldownMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                int v = e.getValue() - 1;
                // A stored 20 reaches 0 and is removed on the 20th tick after the hit.
                if (v <= 0) {
                    it.remove();
                } else {
                    e.setValue(v);
                }
            }
        }

        FoundingTitanEntity parent = getParentTitan();
        
        // If the parent can no longer be found, remove the nape
        if (parent == null) {
            // Only remove on server side when parent is truly gone
            // Don't discard on client - just return and wait for parent to arrive
            if (!this.method_37908().method_8608() && this.field_6012 > 20) {
                this.method_31472();
            }
            // On client side, just silently return without discarding
            // The nape will be discarded by server when parent is truly gone
            return;
        }
        
        // Position nape based on side - synced position (server) and renderer position (client)
        if (this.method_37908().method_8608()) {
            // Register this instance for rendering
            clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
            // Stale entries (removed napes, or napes from another world) are purged before this
            // nape registers under its parent's entity id.
            clientInstances.put(parent.method_5628(), this);
            // Fallback position when renderer has not driven this tick
            if (!rendererPositionedThisTick) {
                positionFromStaticOffset(parent);
            } else {
                // Renderer already set the position this tick via setRendererPosition
                // Reset the flag for next tick
                rendererPositionedThisTick = false;
            }
        } else {
            // Server: prefer latest synced center if fresh, else fall back to deterministic offset
            if (hasFreshSync()) {
                // Synced values are centers, so they get the same half-height step as
                // setRendererPosition.
                this.method_5814(syncedX, syncedY - (this.method_17682() / 2.0), syncedZ);
            } else {
                positionFromStaticOffset(parent);
            }
        }
        
        // Lock rotation to parent on both sides
        this.method_36456(parent.field_6283);
        this.field_5982 = parent.field_6220;
        // Pin body/head rotations
        this.field_6283 = parent.field_6283;
        this.field_6220 = parent.field_6220;
        this.method_36457(0.0F);
        this.field_6004 = 0.0F;
        this.setHeadRotHelper(parent.field_6283);
        this.field_6259 = parent.field_6220;
    }

    private void setHeadRotHelper(float rot) {
        this.field_6241 = rot;
    }

    @Override
    public boolean method_5947() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Server-side only processing
        if (this.method_37908().method_8608()) {
            return false;
        }
        
        // Prevent duplicate damage in the same tick (frame)
        if (this.field_6012 == this.lastNapeDamageTick) {
            return false;
        }
        
        // Sources with the field_42242 tag are refused before the explosion path.
        if (source.method_48789(class_8103.field_42242)) {
            return false;
        }
        
        // Explosion damage: Thunder Spear deals 50 to the parent, other explosions 25
        if (source.method_48789(class_8103.field_42249)) {
            FoundingTitanEntity parent = getParentTitan();
            // Explosions need a parent that is not transforming, but they skip the cooldown,
            // direction, dodge and attacker checks and set no cooldown.
            if (parent == null || parent.isTransforming()) {
                return false;
            }
            
            // Spawn 40 blood particles for explosion hits
            if (this.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                    new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                    this.method_23317(), this.method_23318() + 0.25, this.method_23321(), 
                    40, 0.4, 0.5, 0.4, 0.1
                );
                
                // Send blood background effect to clients
                EffectPayload bloodPayload = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0F);
                for (class_3222 player : PlayerLookup.tracking(serverLevel, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                    ServerPlayNetworking.send(player, bloodPayload);
                }
            }
            
            // Determine damage amount: Thunder Spear = 50, regular explosions = 25
            float explosionDamage = EXPLOSION_NAPE_DAMAGE;
            if (source.method_5526() instanceof ThunderSpearEntity) {
                explosionDamage = THUNDER_SPEAR_NAPE_DAMAGE;
            }
            
            parent.hurtFromNape(source, explosionDamage);
            class_1297 attacker = source.method_5529();
            // The hit reaction runs only when the source has an attacker; the damage is applied
            // either way.
            if (attacker != null) {
                parent.triggerHitReaction(attacker, false, true);
            }
            
            this.lastNapeDamageTick = this.field_6012;
            return true;
        }
        
        class_1297 attacker = source.method_5529();
        // Missing or non-living attackers are refused without a message.
        if (!(attacker instanceof class_1309)) {
            return false;
        }
        
        class_1309 livingAttacker = (class_1309) attacker;
        
        // Per-attacker cooldown: if this attacker is on cooldown, block their hit
        UUID attackerUUID = livingAttacker.method_5667();
        // A blocked attacker gets no sound, no blood and no message.
        if (napeHitCooldownMap.containsKey(attackerUUID)) {
            return false; // Silently ignore - no effects when on cooldown
        }
        
        // Validate attacker is not the parent Titan's shifter or rider
        FoundingTitanEntity parent = getParentTitan();
        if (parent != null) {
            // Block hits if parent is in Shifter Dodge Maneuver i-frames
            if (ShifterDodgeManager.isTitanInDodgeIFrames(parent)) {
                return false;
            }

            // Block hits while the titan is transforming (cannot be hurt during transformations)
            if (parent.isTransforming()) {
                return false;
            }
            UUID shifterUUID = parent.getShifterUUID();
            if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) {
                return false; // Shifter cannot attack their own titan
            }
            
            // Block hits from the parent's passengers
            if (parent.method_5626(attacker)) {
                return false;
            }
            
            // Block hits from Titan riders
            if (attacker.method_5854() == parent) {
                return false;
            }
            
            // Block hits from the parent Titan's driver (current rider)
            if (parent.method_5642() == attacker) {
                return false;
            }
        }
        
        // Block hits from other Titans
        if (attacker instanceof AttackTitanEntity ||
            attacker instanceof ArmoredTitanEntity ||
            attacker instanceof ColossalTitanEntity ||
            attacker instanceof BeastTitanEntity ||
            attacker instanceof WarhammerTitanEntity) {
            return false; // Block all hits from titans
        }

        // Direction check: block attacks coming from the front of the parent
        if (parent != null) {
            // Calculate front direction of the parent titan based on its body rotation
            float yawRad = (float) Math.toRadians(parent.field_6283);
            // This front vector matches the eye's forward direction; yaw 0 gives (0, 1), facing
            // +Z.
            double frontX = -Math.sin(yawRad);
            double frontZ = Math.cos(yawRad);
            
            // Calculate direction from parent to attacker
            double toAttackerX = livingAttacker.method_23317() - parent.method_23317();
            double toAttackerZ = livingAttacker.method_23321() - parent.method_23321();
            
            // Normalize the direction vector
            double length = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
            // An attacker within 0.01 blocks horizontally of the titan's center skips the
            // direction check, which also avoids dividing by zero.
            if (length > 0.01) {
                toAttackerX /= length;
                toAttackerZ /= length;
                
                // Calculate dot product to determine if attacking from front or behind
                // Positive dot product means attacking from front, negative means from behind
                double dotProduct = frontX * toAttackerX + frontZ * toAttackerZ;
                
                // dotProduct > 0.5 means within about 60 degrees of the front (blocked)
                // dotProduct <= 0.5 means side or back attack (allowed)
                if (dotProduct > 0.5) {
                    // With yaw 0, an attacker due +Z gives a dot of 1 and one at 45° gives 0.707,
                    // so both are blocked; one due +X gives 0 and passes.
                    return false; // Attack from front - block it
                }
            }
        }
        
        // Check if the attacker is using a LOADED blade or is a VILTRUMITE
        class_1799 mainHandItem = livingAttacker.method_6047();
        // A blade counts only when its state is not EMPTY; the item type alone is not enough.
        boolean isUsingBlade = mainHandItem.method_7909() instanceof BladeItem && 
                              BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;
        boolean isViltrumite = ViltrumiteNapeBypass.isViltrumiteAttacker(livingAttacker, this.method_37908());
        
        // Without blade or Viltrumite, or without a parent to damage, block the damage completely
        if ((!isUsingBlade && !isViltrumite) || parent == null) {
            // Send a message to player
            if (livingAttacker instanceof class_1657) {
                ((class_1657) livingAttacker).method_7353(
                    class_2561.method_43470("Use a blade to cut the nape!"),
                    true
                );
            }
            // A null parent also ends here, with the same blade message, so parent is non-null for
            // hurtFromNape below.
            return false;
        }
        
        // Play random slash sound
        class_3414[] slashSounds = {ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3};
        // The bound 3 must match the length of slashSounds.
        class_3414 slash = slashSounds[this.field_5974.method_43048(3)];
        float pitch = 0.9F + this.field_5974.method_43057() * 0.1F;
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), slash, class_3419.field_15251, 8.0F, pitch);
        
        // Spawn blood background effect when nape is successfully hit
        if (this.method_37908() instanceof class_3218 serverLevel) {
            EffectPayload bloodPayload = new EffectPayload(
                "blood",
                this.method_23317(),
                this.method_23318(),
                this.method_23321(),
                1.0F
            );
            for (class_3222 player : PlayerLookup.tracking(serverLevel, new class_2338((int)this.method_23317(), (int)this.method_23318(), (int)this.method_23321()))) {
                ServerPlayNetworking.send(player, bloodPayload);
            }
        }
        
        // Apply damage to parent
        parent.hurtFromNape(source, NAPE_DAMAGE);
        parent.triggerHitReaction(attacker, false, true);
        
        // Set cooldown for this attacker (1 second)
        napeHitCooldownMap.put(attackerUUID, NAPE_HIT_COOLDOWN);
        
        // Send feedback message to player if applicable
        if (livingAttacker instanceof class_1657) {
            ((class_1657) livingAttacker).method_7353(
                class_2561.method_43470("Critical hit! Founding Titan's nape damaged!"),
                true
            );
        }
        
        // Mark that we've applied damage in this tick
        this.lastNapeDamageTick = this.field_6012;
        
        // The cooldown and lastNapeDamageTick are recorded only after a hit lands; refused hits
        // leave both untouched.
        return true;
    }

    @Override
    public boolean method_5679(class_1282 source) {
        // Allow Thunder Spear explosions
        if (source.method_48789(class_8103.field_42249)) {
            // Only explosions whose direct entity is a Thunder Spear pass this early check; other
            // explosions go on to the attacker test.
            if (source.method_5526() instanceof ThunderSpearEntity) {
                return false;
            }
        }
        
        // Living attackers get through only with a loaded blade
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309) {
            class_1309 livingAttacker = (class_1309) attacker;
            class_1799 mainHandItem = livingAttacker.method_6047();
            boolean hasLoadedBlade = mainHandItem.method_7909() instanceof BladeItem &&
                                     BladeItem.getBladeState(mainHandItem) != BladeItem.BladeState.EMPTY;
            // This returns false, letting the source through, only when the main hand holds a
            // blade whose state is not EMPTY; a Viltrumite without a blade gets true.
            return !hasLoadedBlade;
        }
        // Sources with no living attacker, including non-Thunder-Spear explosions, get true.
        return true;
    }

    @Override
    protected void method_6087(class_1297 entity) {
        // No push
    }

    @Override
    public boolean method_5810() {
        return true;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        Optional<UUID> parentUUID = this.field_6011.method_12789(DATA_PARENT_UUID);
        if (parentUUID.isPresent()) {
            // The tag is written only when a parent is set; a nape saved without one is discarded
            // after 20 ticks.
            tag.method_25927("ParentTitan", parentUUID.get());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("ParentTitan")) {
            // Only the UUID is restored; cachedParent stays null until getParentTitan looks the
            // titan up.
            this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
        }
    }

    @Override
    public boolean method_5931() {
        return false;
    }
    
    @Override
    public boolean method_30949(class_1297 entity) {
        // The parent titan is excluded; other Founding Titans are always accepted
        if (entity instanceof FoundingTitanEntity titan) {
            // The check compares against the current parent; with no parent, every Founding Titan
            // collides.
            return titan != getParentTitan();
        }
        return super.method_30949(entity);
    }
}
