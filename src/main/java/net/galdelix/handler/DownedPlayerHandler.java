/*
 * Keeps players alive in a downed state instead of letting them die, while the springPlayerRevive
 * game rule is on, and lets other players revive or carry them. The ALLOW_DEATH hook cancels a
 * lethal hit and records a DownedState keyed by the player's UUID. Each server tick, tickServer
 * walks those states: it pins each body in place or on its carrier, counts down to bleed-out, and
 * advances revive progress from the intents that setReviveIntent keeps refreshing. Sneak-using a
 * player with empty hands picks a downed player up, and sneak-using a block sets them down. Each
 * change is sent through syncState, and finishDeath lets a real death through by putting the UUID
 * in DEATH_BYPASS around the kill call.
 */
package net.galdelix.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixMod;
import net.galdelix.medical.MedicalManager;
import net.galdelix.network.SyncDownedStatePacket;

public final class DownedPlayerHandler {
    /**
     * When this rule is false, the death hook lets deaths through and tickServer releases anyone
     * who is still downed.
     */
    public static final class_1928.class_4313<class_1928.class_4310> PLAYER_REVIVE = GameRuleRegistry.register(
            "springPlayerRevive", class_1928.class_5198.field_24094, GameRuleFactory.createBooleanRule(true));
    /**
     * Int rules take a default, minimum and maximum. Bleed-out allows 5..600 seconds (default 60),
     * revive time allows 1..300 seconds (default 20), and both are turned into ticks by
     * multiplying by 20.
     */
    public static final class_1928.class_4313<class_1928.class_4312> PLAYER_BLEED_OUT_SECONDS = GameRuleRegistry.register(
            "springPlayerBleedOutSeconds", class_1928.class_5198.field_24094, GameRuleFactory.createIntRule(60, 5, 600));
    public static final class_1928.class_4313<class_1928.class_4312> PLAYER_REVIVE_SECONDS = GameRuleRegistry.register(
            "springPlayerReviveSeconds", class_1928.class_5198.field_24094, GameRuleFactory.createIntRule(20, 1, 300));

    /**
     * An intent that is not refreshed within 12 ticks is dropped, so a reviver only counts while
     * the client keeps sending active intents.
     */
    private static final int INTENT_TIMEOUT_TICKS = 12;
    private static final int SYNC_INTERVAL_TICKS = 5;
    /**
     * Once 40 ticks in a row pass with no active reviver, the accumulated revive progress resets
     * to zero; shorter gaps keep it.
     */
    private static final int REVIVE_INTERRUPTION_GRACE_TICKS = 40;
    private static final int STEALTH_HEAL_INTERVAL_TICKS = 20;
    private static final float STEALTH_HEAL_AMOUNT = 1.0F;
    /**
     * This is compared against a squared distance, so revivers must stand within 4 blocks.
     */
    private static final double REVIVE_RANGE_SQUARED = 16.0;

    private static final Map<UUID, DownedState> DOWNED_PLAYERS = new HashMap<>();
    /**
     * Keyed by the reviver's UUID, so each reviver holds one intent and a new target replaces the
     * old one.
     */
    private static final Map<UUID, ReviveIntent> REVIVE_INTENTS = new HashMap<>();
    // Players whose next death must go through instead of putting them into the downed state.
    private static final Set<UUID> DEATH_BYPASS = new HashSet<>();

    private DownedPlayerHandler() {}

    public static void register() {
        // Returning false cancels the death. Non-players, bypassed players, a disabled rule and
        // the two excluded player modes all die normally.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 player)) return true;
            if (DEATH_BYPASS.contains(player.method_5667())) return true;
            if (!player.method_37908().method_8450().method_8355(PLAYER_REVIVE)) return true;
            if (player.method_7337() || player.method_7325()) return true;

            // Health is reset to 1 even when the player is already downed, so further lethal
            // damage is cancelled without a second down. Only the first lethal hit captures the
            // pending power death.
            player.method_6033(1.0F);
            if (!DOWNED_PLAYERS.containsKey(player.method_5667())) {
                TitanKillHandler.capturePendingPowerDeath(player, source);
                downPlayer(player);
            }
            return false;
        });
        ServerTickEvents.END_SERVER_TICK.register(DownedPlayerHandler::tickServer);
        UseEntityCallback.EVENT.register(DownedPlayerHandler::tryPickUpDownedPlayer);
        UseBlockCallback.EVENT.register(DownedPlayerHandler::tryPlaceDownedPlayer);
        // The maps are static and would outlive the server instance, so they are emptied when it
        // stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            DOWNED_PLAYERS.clear();
            REVIVE_INTENTS.clear();
            DEATH_BYPASS.clear();
        });
    }

    public static boolean isDowned(class_3222 player) {
        return player != null && DOWNED_PLAYERS.containsKey(player.method_5667());
    }

    /**
     * Called with active=true again and again to refresh lastSeenTick. A null target or a
     * self-target is ignored, and the target is not validated here, because findActiveRevivers
     * checks it every tick.
     */
    public static void setReviveIntent(class_3222 reviver, UUID targetUuid, boolean active) {
        if (reviver == null) return;
        if (!active) {
            REVIVE_INTENTS.remove(reviver.method_5667());
            return;
        }

        MinecraftServer server = reviver.method_5682();
        if (server == null || targetUuid == null || targetUuid.equals(reviver.method_5667())) return;
        REVIVE_INTENTS.put(reviver.method_5667(), new ReviveIntent(targetUuid, server.method_3780()));
    }

    public static void giveUp(class_3222 player) {
        if (isDowned(player)) finishDeath(player, class_2561.method_43471("message.galdelix.downed.gave_up"));
    }

    /**
     * Drops the player's own intent and every intent aimed at them, releases anyone they carry,
     * and kills them if they are downed, with no chat message because the message is null.
     */
    public static void onDisconnect(class_3222 player) {
        if (player == null) return;
        REVIVE_INTENTS.remove(player.method_5667());
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid().equals(player.method_5667()));
        releaseCarriedPlayer(player);
        if (isDowned(player)) finishDeath(player, null);
    }

    private static void downPlayer(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        // bleedOutAtTick is an absolute server tick. For example, rule 60 gives 1200 ticks, so a
        // player downed at tick 5000 bleeds out at tick 6200, and the deadline keeps running even
        // while they are offline.
        int bleedOutTicks = player.method_37908().method_8450().method_8356(PLAYER_BLEED_OUT_SECONDS) * 20;
        DownedState state = new DownedState(player.method_5667(), server.method_3780() + bleedOutTicks, player.method_23317(), player.method_23321());
        DOWNED_PLAYERS.put(player.method_5667(), state);

        player.method_6033(1.0F);
        player.method_6073(0.0F);
        player.method_5728(false);
        player.method_6021();
        if (player.method_5765()) player.method_5848();
        // Horizontal motion is zeroed, but any downward speed is kept through min(0, y), so the
        // body can still fall but cannot slide or rise.
        player.method_18800(0.0, Math.min(0.0, player.method_18798().field_1351), 0.0);

        player.method_7353(class_2561.method_43471("message.galdelix.downed.entered"), true);
        server.method_3760().method_43514(class_2561.method_43469("message.galdelix.downed.broadcast", player.method_5476()), false);
        server.method_3760().method_43514(class_2561.method_43471("message.galdelix.downed.carry_hint"), false);
        syncState(player, state, bleedOutTicks, true);
        GaldeLixMod.LOGGER.debug("Player {} entered the downed state", player.method_5477().getString());
    }

    private static void tickServer(MinecraftServer server) {
        int currentTick = server.method_3780();
        // Stale intents are pruned before any revive counting happens.
        REVIVE_INTENTS.entrySet().removeIf(entry -> currentTick - entry.getValue().lastSeenTick() > INTENT_TIMEOUT_TICKS);

        // Iterates a copy because finishDeath, revive, clearState and the release paths remove
        // entries from DOWNED_PLAYERS inside the loop.
        for (DownedState state : new ArrayList<>(DOWNED_PLAYERS.values())) {
            class_3222 downed = server.method_3760().method_14602(state.playerUuid);
            // Offline downed players keep their state and are skipped until they return or bleed
            // out on return.
            if (downed == null) continue;

            if (!downed.method_37908().method_8450().method_8355(PLAYER_REVIVE)) {
                releaseWithoutBandage(downed);
                continue;
            }
            // A body that is no longer alive is just unregistered and synced as not downed; it is
            // not killed again.
            if (!downed.method_5805()) {
                clearState(downed, state);
                continue;
            }

            int remainingTicks = Math.max(0, state.bleedOutAtTick - currentTick);
            // The body is re-pinned before the bleed-out check, so even the final tick keeps it in
            // place.
            keepDowned(downed, state);
            if (remainingTicks <= 0) {
                finishDeath(downed, class_2561.method_43471("message.galdelix.downed.bled_out"));
                continue;
            }
            // Stealth recovery takes priority over reviving. Once it succeeds, the player has left
            // DOWNED_PLAYERS, so the revive logic is skipped.
            if (tickStealthRecovery(downed, state, currentTick)) continue;

            List<class_3222> activeRevivers = findActiveRevivers(server, downed, currentTick);
            int reviverCount = activeRevivers.size();
            if (reviverCount == 0) {
                state.reviveInterruptedTicks++;
                // Only the reset is delayed; progress does not decay during the grace period.
                if (state.reviveInterruptedTicks > REVIVE_INTERRUPTION_GRACE_TICKS) state.reviveProgress = 0.0F;
            } else {
                state.reviveInterruptedTicks = 0;
                int baseTicks = downed.method_37908().method_8450().method_8356(PLAYER_REVIVE_SECONDS) * 20;
                // Every extra helper shortens the revive by a quarter, down to a quarter of the base time.
                double helperMultiplier = Math.max(0.25, 1.0 - 0.25 * (reviverCount - 1));
                double requiredTicks = Math.max(1.0, baseTicks * helperMultiplier);
                state.reviveProgress = class_3532.method_15363(state.reviveProgress + (float) (1.0 / requiredTicks), 0.0F, 1.0F);
            }
            state.reviverCount = reviverCount;

            // A finished revive syncs right away through revive; otherwise progress is pushed at
            // most once every SYNC_INTERVAL_TICKS.
            if (state.reviveProgress >= 1.0F) {
                revive(downed, state, activeRevivers);
            } else if (currentTick - state.lastSyncTick >= SYNC_INTERVAL_TICKS) {
                syncState(downed, state, remainingTicks, true);
                state.lastSyncTick = currentTick;
            }
        }
    }

    /**
     * Runs every tick and re-applies the downed restrictions. It either follows a valid carrier or
     * holds the body at its locked X/Z while leaving Y free.
     */
    private static void keepDowned(class_3222 player, DownedState state) {
        player.method_6033(Math.max(1.0F, player.method_6032()));
        player.method_6073(0.0F);
        player.method_5728(false);
        player.method_5660(false);
        player.method_6021();

        if (state.carrierUuid != null) {
            MinecraftServer server = player.method_5682();
            class_3222 carrier = server == null ? null : server.method_3760().method_14602(state.carrierUuid);
            // A carrier counts only while online, alive, in the same world and not downed itself.
            // If any check fails, the carry link is cut and the body is locked where it now
            // stands.
            if (carrier != null && carrier.method_5805() && carrier.method_37908() == player.method_37908() && !isDowned(carrier)) {
                // Re-mounts the body if it slipped off. The carrier-side call only runs once
                // riding actually succeeds.
                if (player.method_5854() != carrier) player.method_5873(carrier, true);
                if (player.method_5854() == carrier) carrier.method_24201(player);
                // The locked spot follows the carrier, so if the carry breaks, the body stays
                // where it was dropped.
                state.lockedX = carrier.method_23317();
                state.lockedZ = carrier.method_23321();
                player.field_6017 = 0.0F;
                return;
            }
            state.carrierUuid = null;
            state.lockedX = player.method_23317();
            state.lockedZ = player.method_23321();
            if (player.method_5765()) player.method_5848();
        }
        // Only X and Z are forced back to the locked spot; Y comes from the body's current
        // position.
        player.method_5814(state.lockedX, player.method_23318(), state.lockedZ);
        player.method_18800(0.0, Math.min(0.0, player.method_18798().field_1351), 0.0);
        player.field_6017 = 0.0F;
    }

    private static boolean tickStealthRecovery(class_3222 player, DownedState state, int currentTick) {
        // Applies only while the player's tags include titan_stealth. Without the tag,
        // lastStealthHealTick keeps tracking the current tick, so the first heal comes a full
        // interval after the tag appears.
        if (!player.method_5752().contains("titan_stealth")) {
            state.lastStealthHealTick = currentTick;
            return false;
        }

        // For example, with max health 20 recovery needs 10. Starting from 1, that takes 9 heals
        // of 1, one every 20 ticks, about 180 ticks.
        float recoveryHealth = player.method_6063() * 0.5F;
        if (player.method_6032() >= recoveryHealth) {
            recoverFromStealth(player, state);
            return true;
        }
        // Returning false between heals lets revivers keep working during stealth healing.
        if (currentTick - state.lastStealthHealTick < STEALTH_HEAL_INTERVAL_TICKS) return false;

        state.lastStealthHealTick = currentTick;
        player.method_6025(STEALTH_HEAL_AMOUNT);
        player.method_51469().method_14199(class_2398.field_17430, player.method_23317(), player.method_23318() + player.method_17682() * 0.55,
                player.method_23321(), 3, 0.25, 0.30, 0.25, 0.01);
        if (player.method_6032() >= recoveryHealth) {
            recoverFromStealth(player, state);
            return true;
        }
        return false;
    }

    /**
     * Leaves the downed state with at least half of max health, costs no bandage, and drops any
     * carry and revive intents aimed at this player.
     */
    private static void recoverFromStealth(class_3222 player, DownedState state) {
        DOWNED_PLAYERS.remove(player.method_5667());
        TitanKillHandler.clearPendingPowerDeath(player);
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid.equals(player.method_5667()));
        if (player.method_5765()) player.method_5848();
        state.carrierUuid = null;
        player.method_6033(Math.max(player.method_6032(), player.method_6063() * 0.5F));
        player.method_18800(0.0, 0.0, 0.0);
        player.method_7353(class_2561.method_43471("message.galdelix.downed.stealth_recovered"), true);
        syncState(player, state, 0, false);
    }

    private static class_1269 tryPickUpDownedPlayer(class_1657 player, class_1937 level, class_1268 hand, class_1297 target, class_3966 hitResult) {
        // Any unmet precondition returns field_5811, so other use handlers still get the
        // interaction.
        if (level.method_8608()) return class_1269.field_5811;
        if (!(player instanceof class_3222 carrier) || !(target instanceof class_3222 downed)) return class_1269.field_5811;
        // The carrier must be sneaking with both hands empty, not downed and not riding anything.
        if (!carrier.method_5715() || !hasEmptyHands(carrier) || isDowned(carrier) || carrier.method_5765()) return class_1269.field_5811;

        DownedState state = DOWNED_PLAYERS.get(downed.method_5667());
        // Keeps carrying one-to-one: a downed player can have one carrier, and a carrier can hold
        // one downed player.
        if (state == null || state.carrierUuid != null || findCarriedState(carrier) != null) return class_1269.field_5811;

        // If mounting is refused, the interaction returns field_5814 and no carry state is
        // recorded.
        if (!downed.method_5873(carrier, true)) return class_1269.field_5814;
        carrier.method_24201(downed);
        state.carrierUuid = carrier.method_5667();
        state.lockedX = carrier.method_23317();
        state.lockedZ = carrier.method_23321();

        int currentTick = carrier.method_5682().method_3780();
        // Syncs right away and resets lastSyncTick so the carried flag shows without waiting for
        // the next interval.
        syncState(downed, state, Math.max(0, state.bleedOutAtTick - currentTick), true);
        state.lastSyncTick = currentTick;
        carrier.method_7353(class_2561.method_43469("message.galdelix.downed.picked_up", downed.method_5476()), true);
        return class_1269.field_5812;
    }

    private static class_1269 tryPlaceDownedPlayer(class_1657 player, class_1937 level, class_1268 hand, class_3965 hitResult) {
        if (level.method_8608()) return class_1269.field_5811;
        if (!(player instanceof class_3222 carrier) || !carrier.method_5715() || !hasEmptyHands(carrier)) return class_1269.field_5811;

        // Only a player who is currently carrying someone can place; other sneak-clicks fall
        // through.
        DownedState state = findCarriedState(carrier);
        if (state == null) return class_1269.field_5811;

        class_3222 downed = carrier.method_5682().method_3760().method_14602(state.playerUuid);
        // The carried player is offline, so only the stale carrier link is cleared.
        if (downed == null) {
            state.carrierUuid = null;
            return class_1269.field_5811;
        }

        // Put the carried player down on the side of the clicked block.
        class_2338 placement = hitResult.method_17777().method_10093(hitResult.method_17780());
        downed.method_5848();
        downed.method_5859(placement.method_10263() + 0.5, placement.method_10264(), placement.method_10260() + 0.5);
        downed.method_18800(0.0, 0.0, 0.0);
        state.carrierUuid = null;
        state.lockedX = downed.method_23317();
        state.lockedZ = downed.method_23321();

        int currentTick = carrier.method_5682().method_3780();
        syncState(downed, state, Math.max(0, state.bleedOutAtTick - currentTick), true);
        state.lastSyncTick = currentTick;
        carrier.method_7353(class_2561.method_43469("message.galdelix.downed.placed", downed.method_5476()), true);
        return class_1269.field_5812;
    }

    private static boolean hasEmptyHands(class_3222 player) {
        return player.method_6047().method_7960() && player.method_6079().method_7960();
    }

    /**
     * Linear scan over the downed states; pickup's one-to-one checks allow at most one match.
     */
    private static DownedState findCarriedState(class_3222 carrier) {
        for (DownedState state : DOWNED_PLAYERS.values()) {
            if (carrier.method_5667().equals(state.carrierUuid)) return state;
        }
        return null;
    }

    /**
     * Frees whoever the carrier holds and locks them at their current spot. The link is cleared
     * even if the downed player is offline.
     */
    private static void releaseCarriedPlayer(class_3222 carrier) {
        DownedState state = findCarriedState(carrier);
        if (state == null) return;
        class_3222 downed = carrier.method_5682().method_3760().method_14602(state.playerUuid);
        state.carrierUuid = null;
        if (downed == null) return;
        if (downed.method_5765()) downed.method_5848();
        state.lockedX = downed.method_23317();
        state.lockedZ = downed.method_23321();
        syncState(downed, state, Math.max(0, state.bleedOutAtTick - carrier.method_5682().method_3780()), true);
    }

    private static List<class_3222> findActiveRevivers(MinecraftServer server, class_3222 downed, int currentTick) {
        List<class_3222> active = new ArrayList<>();
        for (Map.Entry<UUID, ReviveIntent> entry : REVIVE_INTENTS.entrySet()) {
            ReviveIntent intent = entry.getValue();
            // Re-checks the timeout and the target because this list also decides which revivers
            // pay a bandage.
            if (!intent.targetUuid.equals(downed.method_5667()) || currentTick - intent.lastSeenTick > INTENT_TIMEOUT_TICKS) continue;
            class_3222 reviver = server.method_3760().method_14602(entry.getKey());
            if (canRevive(reviver, downed)) active.add(reviver);
        }
        return active;
    }

    private static boolean canRevive(class_3222 reviver, class_3222 downed) {
        // A reviver must be online, alive, not in the excluded mode, not downed, in the same
        // world, within 4 blocks, pass the method_6057 check, and hold a bandage.
        return reviver != null
                && reviver.method_5805()
                && !reviver.method_7325()
                && !isDowned(reviver)
                && reviver.method_37908() == downed.method_37908()
                && reviver.method_5858(downed) <= REVIVE_RANGE_SQUARED
                && reviver.method_6057(downed)
                && hasBandage(reviver);
    }

    private static boolean hasBandage(class_3222 player) {
        // Players passing method_7337 need no bandage, and consumeBandage charges them nothing.
        return player.method_7337()
                || player.method_6047().method_31574(GaldeLixMod.BANDAGE)
                || player.method_6079().method_31574(GaldeLixMod.BANDAGE);
    }

    /**
     * Takes one bandage, from the main hand first and from the off-hand only if the main hand has
     * none.
     */
    private static void consumeBandage(class_3222 player) {
        if (player.method_7337()) return;
        class_1799 mainHand = player.method_6047();
        if (mainHand.method_31574(GaldeLixMod.BANDAGE)) {
            mainHand.method_7934(1);
            return;
        }
        class_1799 offhand = player.method_6079();
        if (offhand.method_31574(GaldeLixMod.BANDAGE)) offhand.method_7934(1);
    }

    /**
     * Every reviver active on the finishing tick pays one bandage and loses its intent. The downed
     * player returns with max(1, 35% of max health), for example 7 at max health 20.
     */
    private static void revive(class_3222 downed, DownedState state, List<class_3222> revivers) {
        for (class_3222 reviver : revivers) {
            consumeBandage(reviver);
            REVIVE_INTENTS.remove(reviver.method_5667());
            reviver.method_7353(class_2561.method_43469("message.galdelix.downed.revived_other", downed.method_5476()), true);
        }
        DOWNED_PLAYERS.remove(downed.method_5667());
        TitanKillHandler.clearPendingPowerDeath(downed);
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid.equals(downed.method_5667()));
        if (downed.method_5765()) downed.method_5848();
        state.carrierUuid = null;
        downed.method_6033(Math.max(1.0F, downed.method_6063() * 0.35F));
        downed.method_18800(0.0, 0.0, 0.0);
        MedicalManager.onEmergencyRevive(downed);
        downed.method_7353(class_2561.method_43471("message.galdelix.downed.revived"), true);
        syncState(downed, state, 0, false);
        GaldeLixMod.LOGGER.debug("Player {} was revived by {} helper(s)", downed.method_5477().getString(), revivers.size());
    }

    /**
     * Used when the revive rule is turned off mid-down. It restores the same 35% health without
     * consuming bandages and without the medical hook.
     */
    private static void releaseWithoutBandage(class_3222 player) {
        DownedState state = DOWNED_PLAYERS.remove(player.method_5667());
        if (state == null) return;
        TitanKillHandler.clearPendingPowerDeath(player);
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid.equals(player.method_5667()));
        if (player.method_5765()) player.method_5848();
        state.carrierUuid = null;
        player.method_6033(Math.max(1.0F, player.method_6063() * 0.35F));
        syncState(player, state, 0, false);
    }

    /**
     * Does nothing for a player who is not downed. Unlike clearState, it leaves the pending power
     * death in place.
     */
    private static void finishDeath(class_3222 player, class_2561 message) {
        DownedState state = DOWNED_PLAYERS.remove(player.method_5667());
        if (state == null) return;
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid.equals(player.method_5667()));
        syncState(player, state, 0, false);
        if (message != null) player.method_7353(message, true);
        // The bypass makes ALLOW_DEATH let this kill through. The finally block removes it even if
        // the kill throws, so the player can still be downed later.
        DEATH_BYPASS.add(player.method_5667());
        try {
            player.method_6033(0.0F);
            player.method_6078(player.method_48923().method_51847());
        } finally {
            DEATH_BYPASS.remove(player.method_5667());
        }
    }

    private static void clearState(class_3222 player, DownedState state) {
        DOWNED_PLAYERS.remove(player.method_5667());
        TitanKillHandler.clearPendingPowerDeath(player);
        REVIVE_INTENTS.entrySet().removeIf(entry -> entry.getValue().targetUuid.equals(player.method_5667()));
        syncState(player, state, 0, false);
    }

    /**
     * When downed is false, the carrier, progress and reviver count are sent as null or zero, and
     * remainingTicks is floored at 0.
     */
    private static void syncState(class_3222 player, DownedState state, int remainingTicks, boolean downed) {
        SyncDownedStatePacket packet = new SyncDownedStatePacket(
                player.method_5667(),
                player.method_7334().getName(),
                downed,
                downed && state.carrierUuid != null,
                downed ? state.carrierUuid : null,
                Math.max(0, remainingTicks),
                downed ? state.reviveProgress : 0.0F,
                downed ? state.reviverCount : 0
        );

        // A set, so the player, their trackers and the carrier each get the packet once even when
        // these overlap.
        Set<class_3222> recipients = new HashSet<>();
        recipients.add(player);
        recipients.addAll(PlayerLookup.tracking(player));
        if (downed && state.carrierUuid != null && player.method_5682() != null) {
            class_3222 carrier = player.method_5682().method_3760().method_14602(state.carrierUuid);
            if (carrier != null) recipients.add(carrier);
        }
        for (class_3222 viewer : recipients) {
            ServerPlayNetworking.send(viewer, packet);
        }
    }

    /**
     * Mutable per-player downed data. Only bleedOutAtTick and the UUID are fixed; lockedX/Z hold
     * the spot keepDowned pins the body to when it is not carried.
     */
    private static final class DownedState {
        private final UUID playerUuid;
        private final int bleedOutAtTick;
        private double lockedX;
        private double lockedZ;
        private float reviveProgress;
        private int reviveInterruptedTicks;
        private int reviverCount;
        private int lastSyncTick;
        private int lastStealthHealTick;
        private UUID carrierUuid;

        private DownedState(UUID playerUuid, int bleedOutAtTick, double lockedX, double lockedZ) {
            this.playerUuid = playerUuid;
            this.bleedOutAtTick = bleedOutAtTick;
            this.lockedX = lockedX;
            this.lockedZ = lockedZ;
        }
    }

    /**
     * The reviver's current target and the server tick of its last refresh.
     */
    private record ReviveIntent(UUID targetUuid, int lastSeenTick) {}
}
