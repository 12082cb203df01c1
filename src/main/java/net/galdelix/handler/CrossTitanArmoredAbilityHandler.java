/*
 * Runs two borrowed abilities for a server player riding a titan: a "breach" charge and a one-shot
 * "consciousness_transfer". use() validates the ride and toggles flags on a per-player
 * BorrowedArmoredState held in STATES. tick(), hooked to the end of every server tick by
 * register(), rechecks that the player still rides that same live titan, then drives either the
 * transfer or the breach for that tick, never both. PROTECTED_TITANS holds the titans with a
 * running transfer so other code can ask isConsciousnessTransferActive. Leaving or switching
 * titans, or server shutdown, discards the state and puts back the titan's earlier invulnerable
 * flag.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.ModSounds;
import daot.StrwsRestraintTracker;
import daot.TitanEntity;
import daot.WarhammerTitanEntity;
import daot.network.ModNetworking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;
import net.galdelix.network.SyncBorrowedConsciousnessTransferPacket;
import net.galdelix.util.TitanUtil;

public final class CrossTitanArmoredAbilityHandler {
    /**
     * Ticks of continuous charging to reach full speed; the speed multiplier climbs linearly from
     * 1.0 to 1.5 over this span, so 100 ticks gives 1.25.
     */
    private static final int CHARGE_RAMP_TICKS = 200;
    /**
     * A damage sweep runs once every this many consecutive charging ticks; the counter restarts
     * whenever charging stops.
     */
    private static final int CHARGE_HIT_INTERVAL = 5;
    /**
     * Breach ticks a struck entity stays immune to further charge hits; the count runs down on
     * every breach tick, charging or not.
     */
    private static final int CHARGE_TARGET_COOLDOWN = 30;
    private static final float CHARGE_DAMAGE = 10.0F;
    /**
     * Drained only on ticks where the titan is actually charging; idle breach ticks cost nothing.
     */
    private static final float BREACH_STAMINA_PER_TICK = 0.75F;
    private static final float TRANSFER_EXTRA_STAMINA_PER_TICK = 0.119F;
    /**
     * One state per rider, keyed by player UUID; replaced when the same player uses an ability on
     * another titan, removed by tick() once the ride check fails.
     */
    private static final Map<UUID, BorrowedArmoredState> STATES = new HashMap<>();
    /**
     * Titan UUIDs with a running transfer; added on activation, removed on deactivation or
     * cleanup.
     */
    private static final Set<UUID> PROTECTED_TITANS = new HashSet<>();
    private static final class_3414[] IMPACT_SOUNDS = new class_3414[]{
            ModSounds.IMPACT_1,
            ModSounds.IMPACT_2,
            ModSounds.IMPACT_3,
            ModSounds.IMPACT_4,
            ModSounds.IMPACT_5
    };

    private CrossTitanArmoredAbilityHandler() {
    }

    /**
     * Call once at mod init; the stopping hook writes back each titan's saved invulnerable flag
     * before the maps are cleared, so no titan is left with the transfer's forced value.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CrossTitanArmoredAbilityHandler::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (BorrowedArmoredState state : STATES.values()) {
                restoreInvulnerability(state);
            }
            STATES.clear();
            PROTECTED_TITANS.clear();
        });
    }

    /**
     * Silently ignores the request unless the titan is alive, not removed, in a server world and
     * ridden by this player; wire restraint refuses it with an action-bar message. Unknown ids
     * still create the state but do nothing else.
     */
    public static void use(class_3222 player, class_1309 titan, String abilityId) {
        if (!(titan.method_37908() instanceof class_3218 level)
                || !titan.method_5805()
                || titan.method_31481()
                || player.method_5854() != titan) {
            return;
        }

        if (StrwsRestraintTracker.getWireCount(titan.method_5667()) >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!").method_27692(class_124.field_1061), true);
            return;
        }

        BorrowedArmoredState state = stateFor(player, titan, level);
        switch (abilityId) {
            case "breach" -> toggleBreach(player, state);
            case "consciousness_transfer" -> toggleConsciousnessTransfer(player, titan, state);
            default -> {
            }
        }
    }

    /**
     * True only while a transfer runs on this titan; a null titan gives false.
     */
    public static boolean isConsciousnessTransferActive(class_1309 titan) {
        return titan != null && PROTECTED_TITANS.contains(titan.method_5667());
    }

    /**
     * A state tied to another titan is discarded first: its client visual is switched off if a
     * transfer was running and the old titan's flag restored. The fresh state starts with every
     * flag false, so transferUsed is clear again.
     */
    private static BorrowedArmoredState stateFor(class_3222 player, class_1309 titan, class_3218 level) {
        BorrowedArmoredState state = STATES.get(player.method_5667());
        if (state != null && !state.titanId.equals(titan.method_5667())) {
            if (state.transferActive) {
                syncTransferVisual(player, false);
            }
            cleanup(state);
            STATES.remove(player.method_5667());
            state = null;
        }
        if (state == null) {
            state = new BorrowedArmoredState(level, titan.method_5667());
            STATES.put(player.method_5667(), state);
        }
        return state;
    }

    /**
     * Refused while a transfer runs. Both directions reset the ramp, the hit counter and every
     * per-target cooldown, so re-enabling always starts at 1.0x speed.
     */
    private static void toggleBreach(class_3222 player, BorrowedArmoredState state) {
        if (state.transferActive) {
            player.method_7353(class_2561.method_43470("Consciousness Transfer is active.").method_27692(class_124.field_1061), true);
            return;
        }
        state.breachActive = !state.breachActive;
        state.chargeTicks = 0;
        state.chargeDamageTicks = 0;
        state.hitCooldowns.clear();
        player.method_7353(class_2561.method_43470("Breach " + (state.breachActive ? "enabled" : "disabled"))
                .method_27692(state.breachActive ? class_124.field_1065 : class_124.field_1080), true);
    }

    private static void toggleConsciousnessTransfer(class_3222 player, class_1309 titan, BorrowedArmoredState state) {
        if (state.transferActive) {
            deactivateTransfer(titan, state);
            syncTransferVisual(player, false);
            player.method_7353(class_2561.method_43470("Consciousness Transfer disabled").method_27692(class_124.field_1080), true);
            return;
        }

        // transferUsed is never cleared on a state, so another transfer needs a new state, which
        // stateFor creates after tick has dropped the old one or the player rides a different
        // titan.
        if (state.transferUsed) {
            player.method_7353(class_2561.method_43470("Consciousness Transfer has already been used.").method_27692(class_124.field_1061), true);
            return;
        }

        state.transferUsed = true;
        state.transferActive = true;
        state.breachActive = false;
        // Counted down once per transfer tick; the stomp fires on the fifth tick after activation.
        state.transferStompTicks = 5;
        // Saved before the flag is forced on so deactivateTransfer and restoreInvulnerability can
        // restore the prior value.
        state.wasInvulnerable = titan.method_5655();
        titan.method_5684(true);
        PROTECTED_TITANS.add(titan.method_5667());
        syncTransferVisual(player, true);
        player.method_7353(class_2561.method_43470("Consciousness Transfer activated").method_27692(class_124.field_1075), true);
    }

    /**
     * An explicit iterator allows removing entries mid-loop. An entry is dropped when the player
     * is offline, rides no living entity, rides a different entity, or the titan is dead or
     * removed; the client is only told to hide the visual when the player is online to receive it.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, BorrowedArmoredState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BorrowedArmoredState> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            BorrowedArmoredState state = entry.getValue();
            if (player == null
                    || !(player.method_5854() instanceof class_1309 titan)
                    || !titan.method_5667().equals(state.titanId)
                    || !titan.method_5805()
                    || titan.method_31481()) {
                if (player != null && state.transferActive) {
                    syncTransferVisual(player, false);
                }
                cleanup(state);
                iterator.remove();
                continue;
            }

            if (state.transferActive) {
                tickConsciousnessTransfer(player, titan, state);
                continue;
            }

            if (state.breachActive) {
                tickBreach(player, titan, state);
            }
        }
    }

    private static void tickConsciousnessTransfer(class_3222 player, class_1309 titan, BorrowedArmoredState state) {
        // Re-applied every tick, so a flag cleared elsewhere during the transfer is set again on
        // the next tick.
        titan.method_5684(true);
        titan.method_5728(false);
        player.method_5728(false);
        player.field_6212 = 0.0F;
        player.field_6250 = 0.0F;

        // Hold the titan in place horizontally while the transfer is active
        class_243 velocity = titan.method_18798();
        titan.method_18800(0.0D, velocity.field_1351, 0.0D);
        titan.field_6037 = true;
        titan.method_6025(0.15F);
        // maxHealth / 40 per tick: a player with 20 max health regains 0.5 per tick, a full bar
        // from zero in 40 ticks.
        player.method_6025(player.method_6063() / 40.0F);
        ModNetworking.drainStamina(player.method_5667(), TRANSFER_EXTRA_STAMINA_PER_TICK);

        class_3218 level = state.level;
        // One particle per tick at a random point within 0.4 blocks horizontally and 0.3
        // vertically of the player's mid-height.
        double fx = player.method_23317() + (level.field_9229.method_43058() - 0.5D) * 0.8D;
        double fy = player.method_23318() + player.method_17682() * 0.5D + (level.field_9229.method_43058() - 0.5D) * 0.6D;
        double fz = player.method_23321() + (level.field_9229.method_43058() - 0.5D) * 0.8D;
        level.method_14199(DannysAot.PLAYER_DISMOUNT_PARTICLE, fx, fy, fz, 1, 0.0D, 0.02D, 0.0D, 0.01D);

        // Tied to the titan's age, so the sound falls on every tenth tick of the titan's life
        // rather than of the transfer.
        if (titan.field_6012 % 10 == 0) {
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15102, class_3419.field_15248, 0.15F, 1.0F);
        }

        // The > 0 guard makes the stomp one-shot: once it fires the counter stays at 0 and this
        // block is skipped.
        if (state.transferStompTicks > 0) {
            state.transferStompTicks--;
            if (state.transferStompTicks == 0) {
                spawnTransferStomp(level, titan);
            }
        }
    }

    /**
     * Ages hit cooldowns first, even when not charging. Charging needs movement input or
     * horizontal motion plus sprinting by either the player or the titan; otherwise the ramp and
     * hit counter reset.
     */
    private static void tickBreach(class_3222 player, class_1309 titan, BorrowedArmoredState state) {
        // Decrement then test, so a fresh 30 is removed on the 30th call and the target can be hit
        // again in that same tick's sweep.
        state.hitCooldowns.entrySet().removeIf(entry -> {
            entry.setValue(entry.getValue() - 1);
            return entry.getValue() <= 0;
        });

        // 0.0025 is squared horizontal speed, about 0.05 blocks per tick.
        boolean moving = Math.abs(player.field_6212) > 0.01F
                || Math.abs(player.field_6250) > 0.01F
                || titan.method_18798().method_37268() > 0.0025D;
        boolean charging = moving && (player.method_5624() || titan.method_5624());
        if (!charging) {
            state.chargeTicks = 0;
            state.chargeDamageTicks = 0;
            return;
        }

        // Capped at 200 so progress never exceeds 1; tick 50 gives progress 0.25 and a multiplier
        // of 1.125.
        state.chargeTicks = Math.min(CHARGE_RAMP_TICKS, state.chargeTicks + 1);
        double progress = state.chargeTicks / (double) CHARGE_RAMP_TICKS;
        double speedMultiplier = 1.0D + progress * 0.5D;
        applyChargeVelocity(titan, speedMultiplier);
        ModNetworking.drainStamina(player.method_5667(), BREACH_STAMINA_PER_TICK);

        // Forward unit vector from yaw: yaw 0 gives (0, 1) along +Z, yaw 90 gives (-1, 0).
        float yawRadians = (float) Math.toRadians(titan.method_36454());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);

        state.chargeDamageTicks++;
        if (state.chargeDamageTicks >= CHARGE_HIT_INTERVAL) {
            state.chargeDamageTicks = 0;
            performChargeDamage(player, titan, state, forwardX, forwardZ, speedMultiplier);
        }

        performChargeBlockBreaking(titan, state, forwardX, forwardZ);
    }

    /**
     * Steers horizontal velocity along the current travel direction, or the facing when nearly
     * still, and never slows it: speed becomes max(current, 0.85 × multiplier). Current 0.5 at
     * 1.0x becomes 0.85; current 1.4 at 1.5x stays 1.4 because the target is 1.275. Vertical
     * velocity is kept.
     */
    private static void applyChargeVelocity(class_1309 titan, double multiplier) {
        class_243 current = titan.method_18798();
        class_243 horizontal = new class_243(current.field_1352, 0.0D, current.field_1350);
        if (horizontal.method_1027() < 1.0E-4D) {
            // Barely moving: push along the facing direction instead
            float yawRadians = (float) Math.toRadians(titan.method_36454());
            horizontal = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        } else {
            horizontal = horizontal.method_1029();
        }

        double targetSpeed = 0.85D * multiplier;
        double currentSpeed = Math.sqrt(current.field_1352 * current.field_1352 + current.field_1350 * current.field_1350);
        double chargeSpeed = Math.max(currentSpeed, targetSpeed);
        titan.method_18800(horizontal.field_1352 * chargeSpeed, current.field_1351, horizontal.field_1350 * chargeSpeed);
        titan.field_6037 = true;
    }

    /**
     * Sweeps living entities in the titan's box grown by 10 and hits those in the forward cone
     * within 10 blocks horizontally, each once per cooldown. Damage is 10 × (1 + min(1, multiplier
     * / 1.5)): about 16.67 at the start of a charge, 20 at full ramp.
     */
    private static void performChargeDamage(
            class_3222 player,
            class_1309 titan,
            BorrowedArmoredState state,
            double forwardX,
            double forwardZ,
            double speedMultiplier
    ) {
        class_238 area = titan.method_5829().method_1014(10.0D);
        for (class_1309 target : state.level.method_18467(class_1309.class, area)) {
            if (shouldSkipTarget(player, titan, target) || state.hitCooldowns.containsKey(target.method_5667())) {
                continue;
            }

            class_243 toTarget = target.method_19538().method_1020(titan.method_19538());
            double horizontalDistance = Math.sqrt(toTarget.field_1352 * toTarget.field_1352 + toTarget.field_1350 * toTarget.field_1350);
            // Excludes targets on the titan's position, where the direction would be undefined,
            // and box corners beyond the 10-block horizontal radius.
            if (horizontalDistance < 1.0E-3D || horizontalDistance >= 10.0D) {
                continue;
            }
            // Only hit targets roughly in front of the charge
            double dot = (toTarget.field_1352 * forwardX + toTarget.field_1350 * forwardZ) / horizontalDistance;
            // dot is the cosine of the angle from forward; above 0.3 means within about 72.5
            // degrees either side.
            if (dot <= 0.3D) {
                continue;
            }

            float damageScale = (float) (1.0D + Math.min(1.0D, speedMultiplier / 1.5D));
            target.method_5643(titan.method_48923().method_48812(titan), CHARGE_DAMAGE * damageScale);
            // Forward direction scaled to 4.0 with 1.5 upward for entities that have a titan
            // power, otherwise 2.5 with 0.6 upward.
            class_243 knockback = new class_243(forwardX, 0.0D, forwardZ).method_1029().method_1021(TitanUtil.getTitanPowerFromEntityType(target).isPresent() ? 4.0D : 2.5D).method_1031(0.0D, TitanUtil.getTitanPowerFromEntityType(target).isPresent() ? 1.5D : 0.6D, 0.0D);
            applyKnockback(target, titan, knockback);
            playImpact(state.level, target);
            state.hitCooldowns.put(target.method_5667(), CHARGE_TARGET_COOLDOWN);
        }
    }

    /**
     * Does nothing, not even age the sound cooldown, when titan griefing is off. Otherwise breaks
     * blocks without drops in 6 rows ahead, columns one block apart across ±halfWidth (width 2
     * gives 4, nine columns), from the feet up to the titan's height capped at 15. Air,
     * unbreakable, tagged and block-entity blocks stay.
     */
    private static void performChargeBlockBreaking(class_1309 titan, BorrowedArmoredState state, double forwardX, double forwardZ) {
        if (!DannysAot.isTitanGriefingEnabled(state.level)) {
            return;
        }

        double rightX = forwardZ;
        double rightZ = -forwardX;
        double halfWidth = Math.min(4.5D, titan.method_17681() * 0.5D + 3.0D);
        int height = Math.max(1, Math.min(15, (int) Math.ceil(titan.method_17682())));
        int baseY = (int) Math.floor(titan.method_23318());
        class_2338 firstBroken = null;
        class_2680 firstBrokenState = null;

        for (int depth = 1; depth <= 6; depth++) {
            double centerX = titan.method_23317() + forwardX * depth;
            double centerZ = titan.method_23321() + forwardZ * depth;
            for (double width = -halfWidth; width <= halfWidth; width += 1.0D) {
                int blockX = (int) Math.floor(centerX + rightX * width);
                int blockZ = (int) Math.floor(centerZ + rightZ * width);

                for (int offsetY = 0; offsetY < height; offsetY++) {
                    class_2338 pos = new class_2338(blockX, baseY + offsetY, blockZ);
                    class_2680 blockState = state.level.method_8320(pos);
                    if (blockState.method_26215()
                            || blockState.method_26214(state.level, pos) < 0.0F
                            || blockState.method_26164(class_3481.field_17754)
                            || blockState.method_31709()) {
                        continue;
                    }

                    // The bottom layer is never chosen for the sound; the first qualifying block
                    // in loop order, nearest row first, is used.
                    if (firstBroken == null && offsetY >= 1) {
                        firstBroken = pos.method_10062();
                        firstBrokenState = blockState;
                    }
                    state.level.method_8651(pos, false, titan);
                }
            }
        }

        // With the decrement right after, a cooldown of 7 lets the next sound play on the seventh
        // following call.
        if (firstBroken != null && firstBrokenState != null && state.impactSoundCooldown <= 0) {
            state.level.method_8396(null, firstBroken, firstBrokenState.method_26231().method_10595(),
                    class_3419.field_15245, 2.0F, 0.5F);
            state.level.method_43128(null, titan.method_23317(), titan.method_23318(), titan.method_23321(),
                    IMPACT_SOUNDS[state.level.field_9229.method_43048(IMPACT_SOUNDS.length)], class_3419.field_15251, 3.0F,
                    0.85F + state.level.field_9229.method_43057() * 0.2F);
            state.impactSoundCooldown = 7;
        }
        if (state.impactSoundCooldown > 0) {
            state.impactSoundCooldown--;
        }
    }

    /**
     * Skips dead entities, the titan, its rider, anything mounted on the titan, players riding a
     * titan-powered mount, and body-part or helper entities.
     */
    private static boolean shouldSkipTarget(class_3222 player, class_1309 casterTitan, class_1309 target) {
        if (!target.method_5805()
                || target == casterTitan
                || target == player
                || target.method_5854() == casterTitan
                || casterTitan.method_5626(target)) {
            return true;
        }
        if (target instanceof class_1657 targetPlayer
                && targetPlayer.method_5854() != null
                && TitanUtil.getTitanPowerFromEntityType(targetPlayer.method_5854()).isPresent()) {
            return true;
        }
        // Titan body-part and helper entities are matched by class name
        String name = target.getClass().getSimpleName();
        return name.endsWith("NapeEntity")
                || name.endsWith("EyeEntity")
                || name.endsWith("GrabEntity")
                || name.endsWith("LegEntity")
                || name.endsWith("HandEntity")
                || name.endsWith("DummyEntity");
    }

    /**
     * Types are checked in this order and the first match wins: Attack, Female and Armored titans
     * get pending knockback, a 20-tick hit slow and a hit reaction; Colossal and Warhammer get the
     * first two only; other TitanEntity instances use their own knockback; anything else has the
     * vector added to its velocity.
     */
    private static void applyKnockback(class_1309 target, class_1309 caster, class_243 knockback) {
        if (target instanceof AttackTitanEntity attack) {
            attack.setPendingKnockback(knockback);
            attack.applyHitSlow(20);
            attack.triggerHitReaction(caster, false, false);
        } else if (target instanceof FemaleTitanEntity female) {
            female.setPendingKnockback(knockback);
            female.applyHitSlow(20);
            female.triggerHitReaction(caster, false, false);
        } else if (target instanceof ArmoredTitanEntity armored) {
            armored.setPendingKnockback(knockback);
            armored.applyHitSlow(20);
            armored.triggerHitReaction(caster, false, false);
        } else if (target instanceof ColossalTitanEntity colossal) {
            colossal.setPendingKnockback(knockback);
            colossal.applyHitSlow(20);
        } else if (target instanceof WarhammerTitanEntity warhammer) {
            warhammer.setPendingKnockback(knockback);
            warhammer.applyHitSlow(20);
        } else if (target instanceof TitanEntity pureTitan) {
            pureTitan.applyKnockback(knockback);
        } else {
            target.method_18799(target.method_18798().method_1019(knockback));
            target.field_6037 = true;
        }
    }

    /**
     * Random impact sound at pitch 0.85 to 1.05, and 30 block particles at the target's
     * mid-height.
     */
    private static void playImpact(class_3218 level, class_1309 target) {
        level.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                IMPACT_SOUNDS[level.field_9229.method_43048(IMPACT_SOUNDS.length)], class_3419.field_15251, 3.0F,
                0.85F + level.field_9229.method_43057() * 0.2F);
        level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                target.method_23317(), target.method_23318() + target.method_17682() * 0.5D, target.method_23321(), 30,
                1.0D, 1.0D, 1.0D, 0.2D);
    }

    /**
     * Dust from the block under the titan, spread by half its width but at least 1, skipped when
     * that block is air; the stomp sound plays regardless.
     */
    private static void spawnTransferStomp(class_3218 level, class_1309 titan) {
        class_2338 groundPos = titan.method_24515().method_10074();
        class_2680 groundState = level.method_8320(groundPos);
        if (!groundState.method_26215()) {
            level.method_14199(new class_2388(class_2398.field_11217, groundState),
                    titan.method_23317(), titan.method_23318() + 0.1D, titan.method_23321(), 70,
                    Math.max(1.0D, titan.method_17681() * 0.5D), 0.3D, Math.max(1.0D, titan.method_17681() * 0.5D), 0.1D);
        }
        level.method_43128(null, titan.method_23317(), titan.method_23318(), titan.method_23321(),
                ModSounds.TITAN_STOMP, class_3419.field_15251, 6.0F, 0.4F);
    }

    private static void syncTransferVisual(class_3222 player, boolean active) {
        ServerPlayNetworking.send(player, new SyncBorrowedConsciousnessTransferPacket(active));
    }

    /**
     * Leaves transferUsed set, so the transfer cannot restart on this state.
     */
    private static void deactivateTransfer(class_1309 titan, BorrowedArmoredState state) {
        state.transferActive = false;
        PROTECTED_TITANS.remove(state.titanId);
        titan.method_5684(state.wasInvulnerable);
    }

    private static void cleanup(BorrowedArmoredState state) {
        PROTECTED_TITANS.remove(state.titanId);
        restoreInvulnerability(state);
    }

    /**
     * The saved flag is written back only if a transfer was running and the titan is still found
     * by UUID in the state's world; the state is marked inactive either way.
     */
    private static void restoreInvulnerability(BorrowedArmoredState state) {
        class_1297 entity = state.level.method_14190(state.titanId);
        if (entity instanceof class_1309 titan && state.transferActive) {
            titan.method_5684(state.wasInvulnerable);
        }
        state.transferActive = false;
    }

    /**
     * Per-rider data bound to one titan and world, mutated directly by the handler's methods.
     */
    private static final class BorrowedArmoredState {
        private final class_3218 level;
        private final UUID titanId;
        private final Map<UUID, Integer> hitCooldowns;
        private boolean breachActive;
        private boolean transferActive;
        private boolean transferUsed;
        private boolean wasInvulnerable;
        /**
         * chargeTicks runs 0 to 200; chargeDamageTicks counts toward the next sweep; the other two
         * are the stomp countdown and the break-sound cooldown.
         */
        private int chargeTicks;
        private int chargeDamageTicks;
        private int transferStompTicks;
        private int impactSoundCooldown;

        private BorrowedArmoredState(class_3218 level, UUID titanId) {
            this.level = level;
            this.titanId = titanId;
            this.hitCooldowns = new HashMap<>();
        }
    }
}
