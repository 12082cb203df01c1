/*
 * Credits player kills of countable titan entities toward rank progress, and moves titan powers
 * from a slain entity or player to the player driving the titan that killed it. A death can reach
 * this code through three hooks: ALLOW_DEATH records a snapshot of the victim's powers and the
 * killer's active powers in pendingPowerDeaths; AFTER_DEATH consumes that snapshot, counts the
 * kill and queues a PendingAbsorption; ENTITY_UNLOAD handles dead entities that unload. At the end
 * of every server tick, stale snapshots are pruned and then the queued absorptions are granted to
 * killers who are still online. All state lives in static collections keyed by entity UUID and
 * cleared when the server stops. processedTitans keeps the hooks from crediting a kill twice, and
 * processedPowerEntities does the same for the powers of non-player victims.
 */
package net.galdelix.handler;

import daot.TitanPowerData;
import daot.TitanPowerHelper;
import daot.TitanPowerType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.event.TitanLevelEvents;
import net.galdelix.mixin.dannys.TitanPowerHelperAccessor;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.network.SyncRankPacket;
import net.galdelix.network.SyncSkillDataPacket;
import net.galdelix.network.SyncTitanPowerPacket;
import net.galdelix.rank.RankType;
import net.galdelix.util.DannyShifterCommandBridge;
import net.galdelix.util.TitanUtil;

/**
 * Every member is static, and the collections below are plain, non-synchronized ones shared by all
 * the callbacks that register installs and by the public helpers.
 */
public class TitanKillHandler {

    /**
     * Titan-power absorption is enabled by default; admins can disable it
     * with this gamerule.
     */
    public static final class_1928.class_4313<class_1928.class_4310> ALLOW_ABSORPTION_TITAN =
            GameRuleRegistry.register(
                    "allowAbsorptionTitan",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true)
            );

    // Titan entity UUIDs already credited for a player kill.
    private static final Set<UUID> processedTitans = new HashSet<>();
    /**
     * UUIDs of entities whose titan power has already been queued or granted. onEntityDeath skips
     * this check for player victims, so a player can give up powers on each death.
     */
    private static final Set<UUID> processedPowerEntities = new HashSet<>();
    /**
     * Victim UUID to the snapshot taken in ALLOW_DEATH, removed by onEntityDeath or by
     * cleanupCancelledDeaths.
     */
    private static final Map<UUID, PendingPowerDeath> pendingPowerDeaths = new HashMap<>();
    /**
     * Filled by onEntityDeath and emptied by processPendingAbsorptions at the end of a server
     * tick.
     */
    private static final List<PendingAbsorption> pendingAbsorptions = new ArrayList<>();

    /**
     * killerUuid is the titan driver resolved at ALLOW_DEATH, and activeBefore holds the killer's
     * active titan types at that moment. In the shown code, pureTitanDevour and devouringTitanUuid
     * become true and non-null only through markPendingPureTitanDevour.
     */
    private record PendingPowerDeath(UUID killerUuid, List<String> titanTypes, Set<String> activeBefore,
            boolean pureTitanDevour, UUID devouringTitanUuid) {
    }

    /**
     * powerDeath is null when no snapshot existed. poweredVillager is true only for class_1646
     * victims that had a snapshot, and playerVictim selects the player-to-player transfer path.
     */
    private record PendingAbsorption(UUID killerUuid, List<String> titanTypes, PendingPowerDeath powerDeath,
            boolean poweredVillager, boolean playerVictim) {
    }

    /**
     * The ALLOW_DEATH callback always returns true, so it only records a snapshot and never
     * cancels a death.
     */
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            capturePendingPowerDeath(entity, source);
            return true;
        });

        // Fires when an entity dies in the world
        ServerLivingEntityEvents.AFTER_DEATH.register(TitanKillHandler::onEntityDeath);
        // Each tick first prunes snapshots whose death did not go through, then grants the queued
        // absorptions.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            cleanupCancelledDeaths(server);
            processPendingAbsorptions(server);
        });

        // Dead entities are also handled when they unload; the UUID guards
        // prevent crediting the same entity twice.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            // The callback returns for anything that is not a class_1309, and for entities where
            // method_5805 reports true.
            if (!(entity instanceof class_1309 living) || living.method_5805()) return;
            class_1282 damageSource = living.method_6081();
            // With no recorded damage source there is no killer to credit, so nothing is absorbed
            // or counted.
            if (damageSource == null) return;
            // Absorption and kill counting resolve the killer differently: absorption needs a
            // titan driver, while counting accepts any player found by resolveKillingPlayer.
            tryAbsorbUnloadedShifter(living, damageSource);

            class_3222 killer = resolveKillingPlayer(damageSource);
            countTitanKill(living, killer);
        });

        // Static fields outlive a stopped server, so without this the next server started in the
        // same JVM would inherit old UUIDs and queued work.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            processedTitans.clear();
            processedPowerEntities.clear();
            pendingPowerDeaths.clear();
            pendingAbsorptions.clear();
            TitanStorageData.clearAll();
        });
    }

    /**
     * Grants the single power right away instead of through the tick queue. The early contains
     * check keeps an entity already handled by onEntityDeath or by an earlier unload from being
     * handled again.
     */
    private static void tryAbsorbUnloadedShifter(class_1309 entity, class_1282 source) {
        if (!allowAbsorptionTitan(entity)) return;
        if (processedPowerEntities.contains(entity.method_5667())) return;
        class_3222 killer = resolveTitanKillingPlayer(source);
        Optional<String> power = TitanUtil.getTitanPowerFromEntity(entity);
        // Short-circuit evaluation means the UUID is added only after the killer and power checks
        // pass, so an entity with no qualifying killer stays unmarked.
        if (killer == null || power.isEmpty() || !processedPowerEntities.add(entity.method_5667())) return;
        absorbTitanPower(killer, power.get());
    }

    /**
     * A player victim contributes every power from snapshotPlayerTitanPowers, while any other
     * entity contributes at most the one power from TitanUtil.getTitanPowerFromEntity.
     */
    public static void capturePendingPowerDeath(class_1309 entity, class_1282 source) {
        if (!allowAbsorptionTitan(entity)) return;
        class_3222 killer = resolveTitanKillingPlayer(source);
        List<String> powers = entity instanceof class_3222 player
                ? snapshotPlayerTitanPowers(player)
                : TitanUtil.getTitanPowerFromEntity(entity).stream().toList();
        // Self-kills and deaths with no titan-driving killer store nothing, so onEntityDeath falls
        // back to resolving the killer from the source.
        if (powers.isEmpty() || killer == null || killer.method_5667().equals(entity.method_5667())) return;
        // The killer's active types are recorded before the death so later steps can strip types
        // that became active afterwards and re-apply the earlier ones.
        Set<String> activeBefore = new HashSet<>();
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (TitanUtil.hasActiveTitan(killer, titanType)) activeBefore.add(titanType);
        }
        // A second call for the same victim replaces the earlier snapshot, and Set.copyOf makes
        // activeBefore unmodifiable.
        pendingPowerDeaths.put(entity.method_5667(), new PendingPowerDeath(
                killer.method_5667(), powers, Set.copyOf(activeBefore), false, null));
    }

    /**
     * The snapshot is removed on first use, so a later death or unload of the same UUID cannot
     * reuse it.
     */
    private static void onEntityDeath(class_1309 entity, class_1282 source) {
        PendingPowerDeath pending = pendingPowerDeaths.remove(entity.method_5667());
        class_3222 sourceKiller = resolveKillingPlayer(source);
        // With a snapshot, the absorption killer is the stored UUID looked up through
        // method_14602, and it is null if no matching player is returned. Without a snapshot, the
        // killer is resolved from the source as a titan driver.
        class_3222 absorptionKiller = pending == null
                ? resolveTitanKillingPlayer(source)
                : (entity.method_5682() == null ? null
                : entity.method_5682().method_3760().method_14602(pending.killerUuid()));
        UUID killerUuid = absorptionKiller == null ? null : absorptionKiller.method_5667();

        // Kill credit prefers any player behind the source and falls back to the absorption killer
        // when resolveKillingPlayer finds nobody but a driver was known.
        class_3222 killer = sourceKiller;
        if (killer == null && killerUuid != null && entity.method_5682() != null) {
            killer = entity.method_5682().method_3760().method_14602(killerUuid);
        }
        // Counting happens before the gamerule check, so titan kills are credited even when
        // absorption is disabled.
        countTitanKill(entity, killer);

        // A snapshot keeps a player victim's full power list from ALLOW_DEATH; without one, only
        // the entity's own single power is read.
        List<String> titanPowers = pending == null
                ? TitanUtil.getTitanPowerFromEntity(entity).stream().toList()
                : pending.titanTypes();
        if (!allowAbsorptionTitan(entity)) return;
        if (killerUuid == null || titanPowers.isEmpty()) return;

        if (entity.method_5682() == null) return;
        // Player victims skip processedPowerEntities. Any other entity is queued at most once,
        // because add returns false on a repeat UUID.
        if (entity instanceof class_3222 || processedPowerEntities.add(entity.method_5667())) {
            if (entity instanceof class_3222 victim) {
                // The victim loses its powers immediately, while the killer receives them only
                // when the queue is drained.
                removeTransferredPlayerPowers(victim, titanPowers);
            }
            // Granting the powers to the killer is deferred to the next server tick.
            pendingAbsorptions.add(new PendingAbsorption(killerUuid, titanPowers, pending,
                    entity instanceof class_1646 && pending != null, entity instanceof class_3222));
        }
    }

    /**
     * A null killer or a non-countable entity leaves processedTitans untouched, so a later hook
     * can still credit that UUID. Otherwise the first successful add is the only one that triggers
     * onTitanKilled.
     */
    private static void countTitanKill(class_1309 entity, class_3222 killer) {
        if (killer == null || !TitanUtil.isCountableTitan(entity)) return;
        if (processedTitans.add(entity.method_5667())) {
            onTitanKilled(killer, entity);
        }
    }

    /**
     * An entry stays only when its entity is found in some level and is either a downed player or
     * reports false from method_5805.
     */
    private static void cleanupCancelledDeaths(MinecraftServer server) {
        pendingPowerDeaths.entrySet().removeIf(entry -> {
            for (class_3218 level : server.method_3738()) {
                class_1297 entity = level.method_14190(entry.getKey());
                if (entity != null) {
                    // A downed player keeps its snapshot, so if it later dies, the killer recorded
                    // at ALLOW_DEATH still receives the powers.
                    if (entity instanceof class_3222 player && DownedPlayerHandler.isDowned(player)) return false;
                    return entity.method_5805();
                }
            }
            // An entity absent from every level is dropped.
            return true;
        });
    }

    /**
     * After this call, onEntityDeath resolves the player's killer from the damage source instead
     * of from a snapshot.
     */
    public static void clearPendingPowerDeath(class_3222 player) {
        if (player != null) pendingPowerDeaths.remove(player.method_5667());
    }

    /**
     * Only flags an existing snapshot whose killer matches. A missing snapshot or one recorded for
     * a different killer is left as it is.
     */
    public static void markPendingPureTitanDevour(class_3222 victim, class_3222 killer, UUID titanUuid) {
        if (victim == null || killer == null || titanUuid == null) return;
        pendingPowerDeaths.computeIfPresent(victim.method_5667(), (uuid, pending) ->
                pending.killerUuid().equals(killer.method_5667())
                        ? new PendingPowerDeath(pending.killerUuid(), pending.titanTypes(),
                        pending.activeBefore(), true, titanUuid)
                        : pending);
    }

    /**
     * The queue is copied and cleared before iterating, so anything added during processing waits
     * for the next tick rather than breaking the loop.
     */
    private static void processPendingAbsorptions(MinecraftServer server) {
        if (pendingAbsorptions.isEmpty()) return;
        List<PendingAbsorption> ready = List.copyOf(pendingAbsorptions);
        pendingAbsorptions.clear();
        for (PendingAbsorption absorption : ready) {
            class_3222 killer = server.method_3760().method_14602(absorption.killerUuid());
            // An absorption whose killer is not returned by method_14602 is dropped, not retried.
            if (killer == null) continue;
            // poweredVillager is only set when powerDeath is non-null, so the snapshot can be read
            // here.
            if (absorption.poweredVillager()) {
                restoreActivePowerAfterDannyInheritance(killer, absorption.powerDeath());
            }
            if (absorption.playerVictim()) {
                PendingPowerDeath pendingDeath = absorption.powerDeath();
                // For a pure-titan devour, the killer's earlier active selection is restored
                // first. A power is activated only if nothing was active before, and then the
                // devouring titan is reverted.
                if (pendingDeath != null && pendingDeath.pureTitanDevour()) {
                    restoreActivePowerSelection(killer, pendingDeath.activeBefore());
                    transferPlayerTitanPowers(killer, absorption.titanTypes(), pendingDeath.activeBefore().isEmpty());
                    revertDelayedPureTitanDevour(server, killer, pendingDeath.devouringTitanUuid());
                } else {
                    transferPlayerTitanPowers(killer, absorption.titanTypes(), false);
                }
            } else {
                // Non-player victims go through absorbTitanPower for each type, which stores one
                // random variant per type.
                absorption.titanTypes().forEach(titanType -> absorbTitanPower(killer, titanType));
            }
        }
    }

    /**
     * The result lists active types in TITAN_POWER_TYPES order, then stored titans, then any
     * TitanPowerType the player holds in TitanPowerData that no listed type already maps to. The
     * LinkedHashSet keeps that order and drops duplicates.
     */
    public static List<String> snapshotPlayerTitanPowers(class_3222 player) {
        LinkedHashSet<String> powers = new LinkedHashSet<>();
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (TitanUtil.hasActiveTitan(player, titanType)) powers.add(titanType);
        }
        powers.addAll(TitanStorageData.getStoredTitans(player));
        try {
            TitanPowerData data = TitanPowerData.get(player.method_51469());
            for (TitanPowerType power : TitanPowerType.values()) {
                // A power counts as represented when any collected type maps to it through
                // getDannyPowerType, which keeps the same power from being added under a second
                // name.
                boolean represented = powers.stream().anyMatch(type -> TitanUtil.getDannyPowerType(type)
                        .filter(power::equals).isPresent());
                if (!represented && data.playerHoldsPower(player.method_5667(), power)) {
                    powers.add(TitanUtil.normalizeTitanType(power.getTagName()));
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            // The daot power data may be unavailable in this environment.
        }
        // An unmodifiable copy is returned, so callers such as capturePendingPowerDeath cannot
        // change a stored snapshot.
        return List.copyOf(powers);
    }

    /**
     * Performs a devour transfer directly rather than through the queue. It refuses a self-devour,
     * an empty list, a victim for which method_5805 reports true, and a disabled gamerule in the
     * killer's world.
     */
    public static void completePlayerDevour(class_3222 killer, class_3222 victim, List<String> titanPowers,
            Set<String> activeBefore) {
        if (killer == null || victim == null || killer.method_5667().equals(victim.method_5667())
                || titanPowers.isEmpty()
                || victim.method_5805() || !allowAbsorptionTitan(killer)) return;
        // Powers leave the victim first. The killer's selection is then reset, so
        // transferPlayerTitanPowers sees the active state from before the devour.
        removeTransferredPlayerPowers(victim, titanPowers);
        restoreActivePowerSelection(killer, activeBefore);
        transferPlayerTitanPowers(killer, titanPowers, activeBefore.isEmpty());
    }

    /**
     * Calls method_5738 with both the plain type and its active tag for every type active now but
     * missing from activeBefore, then calls method_5780 with the active tag of each type in
     * activeBefore.
     */
    private static void restoreActivePowerSelection(class_3222 killer, Set<String> activeBefore) {
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (TitanUtil.hasActiveTitan(killer, titanType) && !activeBefore.contains(titanType)) {
                killer.method_5738(titanType);
                killer.method_5738(TitanUtil.activeTag(titanType));
            }
        }
        activeBefore.stream().map(TitanUtil::activeTag).forEach(killer::method_5780);
    }

    /**
     * Searches every level for the UUID and acts at most once: only on a class_1588 that is not
     * flagged by method_31481 and that isPureTitan accepts.
     */
    private static void revertDelayedPureTitanDevour(MinecraftServer server, class_3222 killer, UUID titanUuid) {
        if (titanUuid == null) return;
        for (class_3218 level : server.method_3738()) {
            class_1297 entity = level.method_14190(titanUuid);
            if (entity instanceof class_1588 titan
                    && !titan.method_31481() && TitanPowerHelper.isPureTitan(titan)) {
                TitanPowerHelperAccessor.galdelix$revertPlayerToHuman(killer, titan, level);
                return;
            }
        }
    }

    private static void transferPlayerTitanPowers(class_3222 killer, List<String> titanPowers,
            boolean activateFirstIfPowerless) {
        // Normalizes the list, removes duplicates and drops unknown types; if nothing remains, no
        // packets or log entries are produced.
        LinkedHashSet<String> powers = new LinkedHashSet<>();
        for (String titanPower : titanPowers) {
            String normalized = TitanUtil.normalizeTitanType(titanPower);
            if (TitanUtil.isKnownTitanPower(normalized)) powers.add(normalized);
        }
        if (powers.isEmpty()) return;

        // hasActive is read once and then updated locally, so at most one power is activated per
        // call. After a failed activation, the next power tries again.
        boolean hasActive = TitanUtil.getActiveTitan(killer).isPresent();
        int transferred = 0;
        for (String power : powers) {
            // Types the killer already has, active or stored, are skipped and not counted as
            // transferred.
            if (TitanUtil.hasActiveTitan(killer, power)
                    || TitanStorageData.hasStoredTitan(killer, power)) {
                continue;
            }
            if (activateFirstIfPowerless && !hasActive) {
                // On success, method_5738 runs for every type and its active tag before this
                // power's active tag is added. Its default loadout is initialized after that.
                if (DannyShifterCommandBridge.activateNativePower(killer, power)) {
                    for (String other : TitanUtil.TITAN_POWER_TYPES) {
                        killer.method_5738(other);
                        killer.method_5738(TitanUtil.activeTag(other));
                    }
                    killer.method_5780(TitanUtil.activeTag(power));
                    TitanAbilityLoadoutData.initializeDefaultLoadout(killer, power);
                    hasActive = true;
                } else {
                    TitanStorageData.addStoredTitan(killer, power);
                }
            } else {
                TitanStorageData.addStoredTitan(killer, power);
            }
            transferred++;
            killer.method_43496(class_2561.method_43469(
                    "message.galdelix.titan_storage.absorbed",
                    class_2561.method_43471(TitanUtil.getTranslationKey(power))
            ));
        }
        // Packets are sent only after at least one transfer. The log entry lists every known
        // requested power, including skipped ones.
        if (transferred <= 0) return;
        AssignTitanAbilityPacket.sync(killer);
        SyncSkillDataPacket.send(killer);
        // The active type is upper-cased with Locale.ROOT, so the packet does not depend on the
        // server's default locale.
        TitanUtil.getActiveTitan(killer).ifPresent(active ->
                ServerPlayNetworking.send(killer, new SyncTitanPowerPacket(active.toUpperCase(Locale.ROOT))));
        GaldeLixMod.LOGGER.info("Player {} inherited {} Titan power(s) from a player: {}",
                killer.method_5477().getString(), transferred, powers);
    }

    /**
     * revokeNativePower runs once per TitanPowerType family, for the first listed type of that
     * family. Tag and storage removal runs for every listed type.
     */
    private static void removeTransferredPlayerPowers(class_3222 victim, List<String> titanPowers) {
        Set<TitanPowerType> syncedFamilies = new HashSet<>();
        for (String power : titanPowers) {
            String normalized = TitanUtil.normalizeTitanType(power);
            victim.method_5738(normalized);
            TitanStorageData.removeStoredTitan(victim, normalized);
            TitanUtil.getDannyPowerType(normalized).ifPresent(type -> {
                if (syncedFamilies.add(type)) DannyShifterCommandBridge.revokeNativePower(victim, normalized);
            });
        }
        // These two form tags are removed on every call, whatever the list holds.
        victim.method_5738("falco_jaw_wing_form");
        victim.method_5738("half_colossal_form");
        // Storage is synced once, after all removals.
        TitanStorageData.syncFromPlayer(victim);
    }

    private static void absorbTitanPower(class_3222 player, String titanPower) {
        String normalized = TitanUtil.normalizeTitanType(titanPower);
        if (!TitanUtil.isKnownTitanPower(normalized)) return;

        // Candidates are the natural variants of the type that the player has neither active nor
        // stored. If none are left, the absorption does nothing.
        List<String> candidates = TitanUtil.getNaturalAcquisitionVariants(normalized).stream()
                .filter(variant -> !TitanUtil.hasActiveTitan(player, variant))
                .filter(variant -> !TitanStorageData.hasStoredTitan(player, variant))
                .toList();
        if (candidates.isEmpty()) return;

        // One candidate is picked by the index method_43048 returns for the candidate count, and
        // it always goes to storage, never activation.
        String selected = candidates.get(player.method_59922().method_43048(candidates.size()));
        TitanStorageData.addStoredTitan(player, selected);
        // Sync the updated ability assignment to the client.
        AssignTitanAbilityPacket.sync(player);

        player.method_43496(class_2561.method_43469(
                "message.galdelix.titan_storage.absorbed",
                class_2561.method_43471(TitanUtil.getTranslationKey(selected))
        ));
        GaldeLixMod.LOGGER.info("Player {} absorbed {} and rolled titan variant {}",
                player.method_5477().getString(), normalized, selected);
    }

    /**
     * Uses the family of the first transferred type only. A villager snapshot comes from
     * getTitanPowerFromEntity and so holds at most one type.
     */
    private static void restoreActivePowerAfterDannyInheritance(class_3222 player,
            PendingPowerDeath pendingDeath) {
        Optional<TitanPowerType> transferredFamily = pendingDeath.titanTypes().stream()
                .findFirst()
                .flatMap(TitanUtil::getDannyPowerType);
        if (transferredFamily.isEmpty()) return;

        TitanPowerType family = transferredFamily.get();
        // Every TITAN_POWER_TYPES entry in that family has its plain and active tag passed to
        // method_5738, then the killer's earlier active tags are re-added with method_5780.
        for (String titanPower : TitanUtil.TITAN_POWER_TYPES) {
            if (TitanUtil.getDannyPowerType(titanPower)
                    .filter(family::equals)
                    .isPresent()) {
                player.method_5738(titanPower);
                player.method_5738(TitanUtil.activeTag(titanPower));
            }
        }
        pendingDeath.activeBefore().stream()
                .map(TitanUtil::activeTag)
                .forEach(player::method_5780);
    }

    /**
     * A null entity yields false; otherwise the rule is read from the entity's own method_37908
     * world.
     */
    public static boolean allowAbsorptionTitan(class_1297 entity) {
        return entity != null
                && entity.method_37908().method_8450().method_8355(ALLOW_ABSORPTION_TITAN);
    }

    /**
     * Tries method_5529 of the source first, then method_5526, each through resolvePlayerOwner.
     */
    private static class_3222 resolveKillingPlayer(class_1282 source) {
        if (source == null) return null;
        class_3222 killer = resolvePlayerOwner(source.method_5529());
        if (killer != null) return killer;
        return resolvePlayerOwner(source.method_5526());
    }

    /**
     * Same order as resolveKillingPlayer, but through resolveTitanDriver, so a player hitting
     * directly yields null here.
     */
    private static class_3222 resolveTitanKillingPlayer(class_1282 source) {
        if (source == null) return null;
        class_3222 killer = resolveTitanDriver(source.method_5529());
        if (killer != null) return killer;
        return resolveTitanDriver(source.method_5526());
    }

    /**
     * Also returns null when the attacker's world is not a class_3218.
     */
    private static class_3222 resolveTitanDriver(class_1297 attacker) {
        if (attacker == null || attacker instanceof class_3222 ||
                !(attacker.method_37908() instanceof class_3218 level)) return null;

        return resolveTitanDriver(attacker, level, new HashSet<>());
    }

    /**
     * Public entry that starts a fresh visited set for a single titan.
     */
    public static class_3222 resolveControllingTitanPlayer(class_1297 titan) {
        if (titan == null ||
                !(titan.method_37908() instanceof class_3218 level)) return null;
        return resolveTitanDriver(titan, level, new HashSet<>());
    }

    /**
     * Checks getShifterDriver first, then a direct player passenger confirmed by
     * isSelfInjectionPassenger, then getShifterUUID for a player that method_14602 returns, then
     * recursion through getOwner and getParentTitan. visitedTitans stops cycles, such as a
     * getOwner chain that leads back to a titan already seen.
     */
    private static class_3222 resolveTitanDriver(class_1297 attacker,
                                                 class_3218 level,
                                                 Set<UUID> visitedTitans) {
        if (attacker == null || attacker instanceof class_3222 ||
                !visitedTitans.add(attacker.method_5667())) return null;

        class_3222 shifter = TitanPowerHelper.getShifterDriver(attacker, level);
        if (shifter != null) return shifter;

        // Only direct passengers are checked, and a passenger counts only when the entity's own
        // callback confirms it.
        for (class_1297 passenger : attacker.method_5685()) {
            if (passenger instanceof class_3222 player) {
                try {
                    Method injectionCheck = attacker.getClass()
                            .getMethod("isSelfInjectionPassenger", class_1297.class);
                    if (Boolean.TRUE.equals(injectionCheck.invoke(attacker, player))) {
                        return player;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Without the callback a passenger is not treated as the controller.
                }
            }
        }

        // getMethod finds public methods only, so a non-public accessor is treated as absent.
        try {
            Method getShifterUUID = attacker.getClass().getMethod("getShifterUUID");
            Object shifterUuid = getShifterUUID.invoke(attacker);
            if (shifterUuid instanceof UUID uuid) {
                class_3222 player = attacker.method_5682() == null ? null
                        : attacker.method_5682().method_3760().method_14602(uuid);
                if (player != null) return player;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        // Each linked entity is resolved recursively with the shared visited set; getParentTitan
        // is tried only when getOwner yields no driver.
        for (String accessorName : List.of("getOwner", "getParentTitan")) {
            try {
                Method accessor = attacker.getClass().getMethod(accessorName);
                Object linked = accessor.invoke(attacker);
                if (!(linked instanceof class_1297 linkedEntity)) continue;

                class_3222 driver = resolveTitanDriver(linkedEntity, level, visitedTitans);
                if (driver != null) return driver;
            } catch (ReflectiveOperationException ignored) {
                // The entity does not expose this accessor.
            }
        }
        return null;
    }

    private static class_3222 resolvePlayerOwner(class_1297 attacker) {
        return resolvePlayerOwner(attacker, new HashSet<>());
    }

    /**
     * Unlike resolveTitanDriver, any player passenger at any depth wins, checked before
     * getShifterDriver, and the attacker itself counts when it is a player.
     */
    private static class_3222 resolvePlayerOwner(class_1297 attacker, Set<UUID> visitedTitans) {
        if (attacker instanceof class_3222 player) return player;
        if (attacker == null || attacker.method_5682() == null) return null;

        // A repeated UUID means a cycle through owner or parent links, so the search stops.
        if (!visitedTitans.add(attacker.method_5667())) return null;

        class_3222 passenger = findPassengerPlayer(attacker);
        if (passenger != null) return passenger;

        if (attacker.method_37908() instanceof class_3218 titanLevel) {
            class_3222 shifter = TitanPowerHelper.getShifterDriver(attacker, titanLevel);
            if (shifter != null) return shifter;
        }

        // Fall back to ownership accessors looked up by reflection.
        try {
            Method getShifterUuid = attacker.getClass().getMethod("getShifterUUID");
            Object shifterUuid = getShifterUuid.invoke(attacker);
            if (shifterUuid instanceof UUID uuid) {
                // Returns directly, so when getShifterUUID yields a UUID with no online match, the
                // owner accessors are never tried.
                return attacker.method_5682().method_3760().method_14602(uuid);
            }
        } catch (ReflectiveOperationException ignored) {
        }

        for (String accessorName : List.of("getOwner", "getParentTitan")) {
            try {
                Method accessor = attacker.getClass().getMethod(accessorName);
                Object linked = accessor.invoke(attacker);
                if (!(linked instanceof class_1297 linkedEntity)) continue;
                class_3222 player = resolvePlayerOwner(linkedEntity, visitedTitans);
                if (player != null) return player;
            } catch (ReflectiveOperationException ignored) {
                // The entity does not expose this accessor.
            }
        }
        return null;
    }

    /**
     * Depth-first over passengers, returning the first class_3222 found.
     */
    private static class_3222 findPassengerPlayer(class_1297 entity) {
        for (class_1297 passenger : entity.method_5685()) {
            if (passenger instanceof class_3222 player) return player;
            class_3222 nested = findPassengerPlayer(passenger);
            if (nested != null) return nested;
        }
        return null;
    }

    private static void onTitanKilled(class_3222 player, class_1309 titan) {
        // Notify ODM abilities and titan level progression
        ExpandedOdmAbilityHandler.onTitanKilled(player);
        TitanLevelEvents.onTitanKilled(player);

        // Skill tree: award a skill point for the titan kill
        SkillProgressionHandler.awardTitanKillPoint(player);

        // Get player's rank data
        PlayerRankData rankData = PlayerRankData.get(player);

        // Increment total kills
        RankType oldRank = rankData.getRank();
        // oldRank is read before the kill is added, so a promotion caused by this kill can be
        // detected.
        rankData.addTitanKill();

        int totalKills = rankData.getTotalTitanKills();

        // Check if player got promoted, but only when they are already enrolled
        // in a division.
        if (rankData.hasDivision()) {
            // Rank checks and messages run only for players with a division, while the kill is
            // counted either way.
            rankData.checkRankUp();
            RankType newRank = rankData.getRank();

            if (newRank != oldRank) {
                player.method_43496(class_2561.method_43469(
                        "message.galdelix.rank.rank_up",
                        newRank.getTranslatedDisplayName()
                ));
                // Max rank reached message
                if (newRank.getNextRank() == RankType.NONE) {
                    player.method_43496(class_2561.method_43471("message.galdelix.rank.max_rank"));
                }
            }

            // Show progress towards next rank (every 5 kills or when close to ranking)
            int nextReq = rankData.getKillsRequiredForNextRank();
            int progress = rankData.getKillsTowardsNextRank();

            // Progress shows on every fifth kill, or when at most one kill remains. For example,
            // with nextReq 10 it appears at progress 9 or more. A nextReq of 0 or less shows only
            // on multiples of five and prints MAX.
            if (totalKills % 5 == 0 || (nextReq > 0 && progress >= nextReq - 1)) {
                player.method_43496(class_2561.method_43469(
                        "message.galdelix.rank.progress",
                        totalKills,
                        progress,
                        nextReq > 0 ? nextReq : "MAX"
                ));
            }
        }

        // Send update to client
        SyncRankPacket packet = new SyncRankPacket(
                rankData.getDivision().name(),
                rankData.getRank().name(),
                rankData.getTotalTitanKills(),
                rankData.getKillsTowardsNextRank(),
                rankData.getKillsRequiredForNextRank()
        );
        // The rank sync is sent for every credited kill, whether or not the player has a division.
        ServerPlayNetworking.send(player, packet);
    }

    /**
     * Get total titan kills for a player (convenience method)
     */
    public static int getTitanKills(class_1657 player) {
        return PlayerRankData.get(player).getTotalTitanKills();
    }

    /**
     * Add a titan kill (called externally if needed)
     */
    public static void addTitanKill(class_1657 player) {
        // Unlike onTitanKilled, this only increments the count: no rank check, messages or client
        // sync follow.
        PlayerRankData rankData = PlayerRankData.get(player);
        rankData.addTitanKill();
    }

    /**
     * Clear processed titans (for cleanup)
     */
    public static void clearProcessedTitans() {
        // Clears the same collections as the stop hook, but leaves TitanStorageData untouched.
        processedTitans.clear();
        processedPowerEntities.clear();
        pendingPowerDeaths.clear();
        pendingAbsorptions.clear();
    }
}
