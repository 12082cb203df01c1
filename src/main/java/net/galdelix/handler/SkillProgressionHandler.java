/*
 * Gates skill-tree progression behind a boolean game rule and turns a player's unlocked branch
 * levels into gameplay effects: blade swing damage, an attack-damage modifier, blade wear limits,
 * how many nape hits a pure titan needs, and fractional ODM gas use. register hooks a per-tick
 * loop over online players that re-sends skill data when the rule, supporter status or titan skill
 * entries change, then reapplies item and attribute effects. tryUnlock and tryUnlockAbility check
 * the rule, titan power, supporter access and prerequisites before spending points in
 * PlayerSkillData, and sync the result to the client. Static maps hold per-player or per-titan
 * state; most are pruned on disconnect and cleared on server stop.
 */
package net.galdelix.handler;

import daot.BladeItem;
import daot.DannysAot;
import daot.ODMGearItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.ProgressionAbilityCatalog;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.SkillProgressionClientData;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.network.SyncSkillDataPacket;
import net.galdelix.util.OdmGearAccess;
import net.galdelix.util.SupporterUtil;
import net.galdelix.util.TitanUtil;

public final class SkillProgressionHandler {
    /**
     * Boolean game rule, default true. When it is false, hasUnlocked reports every branch as
     * unlocked, tier lookups use level 2 and gas use falls back to the caller's fixed amount.
     */
    public static final class_1928.class_4313<class_1928.class_4310> SPRING_PROGRESSION = GameRuleRegistry.register(
            "SpringProgression", class_1928.class_5198.field_24094, GameRuleFactory.createBooleanRule(true));

    /**
     * Custom-data keys written onto item stacks to record the limit that was last applied to that
     * stack.
     */
    private static final String MAX_GAS_TAG = "SpringProgressionMaxGas";
    private static final String MAX_BLADE_WEAR_TAG = "SpringProgressionMaxBladeWear";
    /** Server-authoritative ODM gas tank capacity. Gas and skill progression do not scale it. */
    public static final int FIXED_ODM_GAS_CAPACITY = 500;
    /**
     * Fixed identifier for the attack-damage modifier. Removing by this id before adding keeps at
     * most one copy on the player.
     */
    private static final class_2960 BLADE_DAMAGE_MODIFIER = class_2960.method_60655("galdelix", "skill_blade_damage");
    /** Weapon damage bonus assumed to be built into BladeItem; the skill modifier only adds the difference. */
    private static final double DANNY_BLADE_WEAPON_BONUS = 5.0D;

    /**
     * Last rule and supporter values seen for each player. The tick loop compares against these,
     * so a change reaches the client on the next tick.
     */
    private static final Map<UUID, Boolean> LAST_ENABLED_STATE = new HashMap<>();
    private static final Map<UUID, Boolean> LAST_SUPPORTER_STATE = new HashMap<>();
    /**
     * Leftover fraction of gas for each player, side and boost mode, carried into the next
     * consumeOdmGas call.
     */
    private static final Map<ConsumptionKey, Double> GAS_REMAINDERS = new HashMap<>();
    /**
     * Hit counts keyed by the titan's UUID, not the attacker's. Hits from several players add
     * together, and each hit is checked against the current attacker's required count.
     */
    private static final Map<UUID, Integer> PURE_NAPE_HITS = new HashMap<>();
    /**
     * Stops repeated register calls from adding duplicate listeners.
     */
    private static boolean registered;

    /**
     * Titan skill entries last sent to each player. They are compared only every 20 ticks.
     */
    private static final Map<UUID, java.util.List<String>> LAST_TITAN_SKILLS = new HashMap<>();

    private SkillProgressionHandler() {}

    public static void register() {
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                boolean enabled = isEnabled(player);
                // Map.put returns the old value. A null means this player has no stored state yet
                // (first tick, or after a disconnect removed it), which forces a sync.
                Boolean previous = LAST_ENABLED_STATE.put(player.method_5667(), enabled);
                boolean supporter = SupporterUtil.canUseSupporterTitan(player);
                Boolean previousSupporter = LAST_SUPPORTER_STATE.put(player.method_5667(), supporter);
                if (previous == null || previous != enabled || previousSupporter == null || previousSupporter != supporter) SyncSkillDataPacket.send(player);
                // The entry list is rebuilt and compared only when this per-player counter is a
                // multiple of 20, which limits how often skillTreeEntries runs.
                if (player.field_6012 % 20 == 0) {
                    java.util.List<String> entries = TitanAbilityCatalog.skillTreeEntries(player);
                    // equals on put's return value: a null from the first put makes the check
                    // unequal and triggers a send.
                    if (!entries.equals(LAST_TITAN_SKILLS.put(player.method_5667(), entries))) SyncSkillDataPacket.send(player);
                }
                // Runs every tick for every player. Each helper returns early when the stack or
                // attribute already holds the wanted value.
                applyPlayerEffects(player);
            }
        });
        // Copies points and unlocks from the old player object to its replacement; the alive flag
        // is not consulted.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> PlayerSkillData.get(newPlayer).copyFrom(PlayerSkillData.get(oldPlayer)));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            applyPlayerEffects(newPlayer);
            SyncSkillDataPacket.send(newPlayer);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            applyPlayerEffects(handler.field_14140);
            SyncSkillDataPacket.send(handler.field_14140);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID uuid = handler.field_14140.method_5667();
            LAST_ENABLED_STATE.remove(uuid);
            LAST_SUPPORTER_STATE.remove(uuid);
            LAST_TITAN_SKILLS.remove(uuid);
            // removeIf over the key set drops this player's remainders for both sides and both
            // boost modes at once.
            GAS_REMAINDERS.keySet().removeIf(key -> key.playerUuid().equals(uuid));
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST_ENABLED_STATE.clear();
            LAST_SUPPORTER_STATE.clear();
            GAS_REMAINDERS.clear();
            PURE_NAPE_HITS.clear();
        });
    }

    public static boolean isEnabled(class_1657 player) {
        // The client answers from synced data; the server reads the world's game rule.
        if (player.method_37908().method_8608()) return SkillProgressionClientData.isProgressionEnabled();
        return player.method_37908().method_8450().method_8355(SPRING_PROGRESSION);
    }

    public static boolean hasUnlocked(class_1657 player, SkillBranch branch, int requiredLevel) {
        // Disabled progression makes every branch level count as unlocked.
        return !isEnabled(player) || PlayerSkillData.get(player).isUnlocked(branch, requiredLevel);
    }

    public static boolean hasUnlockedAbility(class_1657 player, String abilityId) {
        if (player.method_37908().method_8608()) return SkillProgressionClientData.hasUnlockedAbility(abilityId);
        // An unknown id resolves to false on the server.
        return ProgressionAbilityCatalog.find(abilityId).map(ability -> hasUnlockedAbility(player, ability)).orElse(false);
    }

    public static boolean hasUnlockedAbility(class_1657 player, NonShifterAbilityCatalog.Ability ability) {
        // A "titan/" ability needs a server player whose skill tree has an entry ending in "|"
        // plus the id, for example "x|titan/a" for "titan/a". The supporter gate applies even when
        // progression is off; only the per-ability unlock check is skipped.
        if (ability.id().startsWith("titan/") && !(player instanceof class_3222 serverPlayer && TitanAbilityCatalog.skillTreeEntries(serverPlayer).stream().anyMatch(entry -> entry.endsWith("|" + ability.id())))) return false;
        return hasNonShifterEarlyAccess(player, ability) && (!isEnabled(player) || PlayerSkillData.get(player).isAbilityUnlocked(ability.id()));
    }

    public static boolean hasNonShifterEarlyAccess(class_1657 player, NonShifterAbilityCatalog.Ability ability) {
        // Only supporter-restricted abilities require supporter status.
        return !ability.supporterRestricted() || SupporterUtil.canUseSupporterTitan(player);
    }

    public static void awardTitanKillPoint(class_3222 player) {
        if (!isEnabled(player)) return;
        // Exactly one point per kill, and only while progression is enabled.
        PlayerSkillData.get(player).addSkillPoints(1);
        player.method_7353(class_2561.method_43471("message.galdelix.skill_point_gained"), true);
        SyncSkillDataPacket.send(player);
    }

    public static void tryUnlock(class_3222 player, SkillBranch branch, int targetLevel) {
        if (!isEnabled(player)) {
            player.method_7353(class_2561.method_43471("message.galdelix.skill_tree.disabled"), true);
            SyncSkillDataPacket.send(player);
            return;
        }
        // The Shifter branch is refused outright without a titan power, before any cost is looked
        // up.
        if (branch == SkillBranch.SHIFTER && !TitanUtil.hasTitanPower(player)) {
            player.method_7353(class_2561.method_43470("You need a Titan power to unlock Shifter skills."), true);
            SyncSkillDataPacket.send(player);
            return;
        }
        PlayerSkillData data = PlayerSkillData.get(player);
        // The config gives the cost for this branch and target level; data.tryUnlock decides
        // whether enough points exist and whether the level can be reached.
        int cost = SkillProgressionConfig.INSTANCE.cost(branch, targetLevel);
        if (data.tryUnlock(branch, targetLevel, cost)) {
            // Reapplied at once so the new tier's modifiers and limits take effect before the next
            // tick.
            applyPlayerEffects(player);
            player.method_7353(class_2561.method_43469("message.galdelix.skill_tree.unlocked", targetLevel), true);
        } else player.method_7353(class_2561.method_43471("message.galdelix.skill_tree.cannot_unlock"), true);
        SyncSkillDataPacket.send(player);
    }

    public static void tryUnlockAbility(class_3222 player, String abilityId) {
        NonShifterAbilityCatalog.Ability ability = ProgressionAbilityCatalog.find(abilityId).orElse(null);
        // An unknown id returns silently, with no message and no sync.
        if (ability == null) return;
        // The checks run in a fixed order: titan power, then supporter access, then the game rule.
        // A player failing several checks sees only the first message.
        if (ability.id().startsWith("titan/") && !TitanAbilityCatalog.skillTreeEntries(player).stream().anyMatch(entry -> entry.endsWith("|" + ability.id()))) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_skills.need_power"), true);
            SyncSkillDataPacket.send(player);
            return;
        }
        if (!hasNonShifterEarlyAccess(player, ability)) {
            // Sent with false rather than true, unlike the other messages here.
            player.method_43502(SupporterUtil.nonShifterEarlyAccessMessage(), false);
            SyncSkillDataPacket.send(player);
            return;
        }
        if (!isEnabled(player)) {
            player.method_7353(class_2561.method_43471("message.galdelix.skill_tree.disabled"), true);
            SyncSkillDataPacket.send(player);
            return;
        }
        PlayerSkillData data = PlayerSkillData.get(player);
        boolean branchUnlocked = data.isUnlocked(ability.branch(), ability.branchLevel());
        boolean prerequisitesUnlocked = ability.prerequisites().stream().allMatch(data::isAbilityUnlocked);
        // Short-circuit order means points are spent only when the branch level and every
        // prerequisite are already unlocked.
        if (!branchUnlocked || !prerequisitesUnlocked || !data.tryUnlockAbility(ability.id(), ability.rank().cost()))
            player.method_7353(class_2561.method_43471("message.galdelix.skill_tree.cannot_unlock"), true);
        else player.method_7353(class_2561.method_43469("message.galdelix.skill_tree.ability_unlocked", class_2561.method_43471(ability.nameKey())), true);
        SyncSkillDataPacket.send(player);
    }

    public static SkillProgressionConfig.BladeDurabilityTier bladeDurability(class_1309 user) {
        // Non-players and disabled progression both use the level 2 tier.
        int level = user instanceof class_1657 player && isEnabled(player) ? PlayerSkillData.get(player).getLevel(SkillBranch.DURABILITY) : 2;
        return SkillProgressionConfig.INSTANCE.bladeDurability.atLevel(level);
    }

    public static SkillProgressionConfig.SwordDamageTier swordDamage(class_1657 player) {
        int level = isEnabled(player) ? PlayerSkillData.get(player).getLevel(SkillBranch.SWORD_DAMAGE) : 2;
        return SkillProgressionConfig.INSTANCE.swordDamage.atLevel(level);
    }

    public static SkillProgressionConfig.ShifterTier shifter(class_1657 player) {
        int level = isEnabled(player) ? PlayerSkillData.get(player).getLevel(SkillBranch.SHIFTER) : 2;
        return SkillProgressionConfig.INSTANCE.shifter.atLevel(level);
    }

    public static float modifyCustomBladeSwingDamage(class_1309 target, class_1282 source, float originalDamage) {
        // Only a server player with progression enabled gets the tier value; any other source
        // keeps the original damage unchanged.
        if (!(source.method_5529() instanceof class_3222 player) || !isEnabled(player)) return originalDamage;
        SkillProgressionConfig.SwordDamageTier tier = swordDamage(player);
        // Either of these two command tags selects the bloodline swing value.
        boolean specialBloodline = player.method_5752().contains("titan_bloodline") || player.method_5752().contains("ogre_shifter");
        float damage = specialBloodline ? tier.ogreOrTitanBloodlineSwingDamage : tier.customBladeSwingDamage;
        // Player targets take half, for example a tier value of 12 deals 6.
        return target instanceof class_1657 ? damage * 0.5F : damage;
    }

    public static boolean handlePureTitanNapeHit(class_1309 titan, class_1282 source, float originalDamage) {
        // Without an enabled server-player attacker, the hit goes straight through with the
        // original damage.
        if (!(source.method_5529() instanceof class_3222 player) || !isEnabled(player)) return titan.method_5643(source, originalDamage);
        // Clamped to at least 1 so a zero or negative config value still allows the kill.
        int requiredHits = Math.max(1, swordDamage(player).pureTitanNapeHits);
        if (requiredHits == 1) {
            PURE_NAPE_HITS.remove(titan.method_5667());
            return titan.method_5643(source, originalDamage);
        }
        // merge starts at 1 and adds one per hit. With 3 required hits, hits one and two only
        // count, and hit three deals damage and resets the count.
        int hits = PURE_NAPE_HITS.merge(titan.method_5667(), 1, Integer::sum);
        if (hits >= requiredHits) {
            PURE_NAPE_HITS.remove(titan.method_5667());
            return titan.method_5643(source, originalDamage);
        }
        // Reports true even though no damage was applied, so the caller treats the hit as handled.
        return true;
    }

    public static int getStoredMaximumGas(class_1799 stack, int fallback) {
        // Gas progression NEVER changes the server-authoritative tank capacity.
        return FIXED_ODM_GAS_CAPACITY;
    }

    public static int getStoredMaximumBladeWear(class_1799 stack, int fallback) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // A missing component, or a stored value of 0 or less, yields fallback, so callers pass -1
        // to detect "not set".
        if (data == null) return fallback;
        int configured = data.method_57461().method_10550(MAX_BLADE_WEAR_TAG);
        return configured > 0 ? configured : fallback;
    }

    public static void applyGearCapacity(class_1657 player) {
        int maximumGas = FIXED_ODM_GAS_CAPACITY;
        // Checks the stack in this equipment slot, then the harness or leg gear.
        applyGearCapacity(player.method_6118(class_1304.field_6174), maximumGas);
        // Also apply to the worn harness/leg gear and save it back.
        class_1799 legGear = OdmGearAccess.getLegGear(player);
        applyGearCapacity(legGear, maximumGas);
        OdmGearAccess.saveHarnessGear(player, legGear);
    }

    private static void applyGearCapacity(class_1799 stack, int maximumGas) {
        if (!(stack.method_7909() instanceof ODMGearItem)) return;
        // Non-ODM stacks are left untouched; the maximum is clamped to at least 1.
        int safeMaximum = Math.max(1, maximumGas);
        if (getStoredMaximumGas(stack, -1) == safeMaximum) return;
        // Gas is read before the tag write and set again afterwards, so the current amount keeps
        // its value across the capacity change.
        int currentGas = ODMGearItem.getGas(stack);
        class_9279.method_57452(class_9334.field_49628, stack, tag -> tag.method_10569(MAX_GAS_TAG, safeMaximum));
        ODMGearItem.setGas(stack, currentGas);
    }

    /** Fractional gas consumption is accumulated per player, side and mode; only whole units are deducted. */
    public static boolean consumeOdmGas(class_1799 stack, int fallbackAmount, class_1657 player, boolean boosting) {
        // With progression off, the caller's fixed amount is used; if that fails, the last
        // canister is tried.
        if (!isEnabled(player)) {
            boolean consumed = OdmGearAccess.consumeGas(stack, fallbackAmount, player);
            return consumed || ExpandedOdmAbilityHandler.tryLastCanister(player, stack, fallbackAmount);
        }
        double configuredAmount;
        // The client uses synced rates so its own prediction matches the server tier.
        if (player.method_37908().method_8608()) {
            configuredAmount = boosting ? SkillProgressionClientData.boostGasConsumption() : SkillProgressionClientData.normalGasConsumption();
        } else {
            int level = PlayerSkillData.get(player).getLevel(SkillBranch.GAS);
            SkillProgressionConfig.GasTier tier = SkillProgressionConfig.INSTANCE.gas.atLevel(level);
            configuredAmount = boosting ? tier.boostConsumptionEvery10Ticks : tier.normalConsumptionEvery10Ticks;
        }
        // Side is part of the key, so client and server calls sharing these static maps never use
        // each other's remainder.
        ConsumptionKey key = new ConsumptionKey(player.method_5667(), player.method_37908().method_8608(), boosting);
        // Negative configured rates are treated as 0.
        double accumulated = GAS_REMAINDERS.getOrDefault(key, 0.0D) + Math.max(0.0D, configuredAmount);
        // The small epsilon makes totals such as 0.9999999 count as 1. At 0.4 per call the totals
        // run 0.4 and 0.8 (nothing deducted), then 1.2: one unit is deducted and 0.2 is kept.
        int wholeUnits = (int) Math.floor(accumulated + 1.0E-9D);
        GAS_REMAINDERS.put(key, accumulated - wholeUnits);
        // Below one whole unit nothing is deducted, and the result is just whether the gear still
        // has gas.
        if (wholeUnits <= 0) return DannysAot.gearHasGas(stack, player);
        boolean consumed = OdmGearAccess.consumeGas(stack, wholeUnits, player);
        return consumed || ExpandedOdmAbilityHandler.tryLastCanister(player, stack, wholeUnits);
    }

    public static void applyPlayerEffects(class_3222 player) {
        applyBladeDamageModifier(player);
        applyBladeWearMetadata(player);
        applyGearCapacity(player);
    }

    private static void applyBladeWearMetadata(class_1657 player) {
        // 40 is the wear limit when progression is off.
        int maximumWear = isEnabled(player) ? bladeDurability(player).maximumWear : 40;
        applyBladeWearMetadata(player.method_6047(), maximumWear);
        applyBladeWearMetadata(player.method_6079(), maximumWear);
    }

    private static void applyBladeWearMetadata(class_1799 stack, int maximumWear) {
        if (!(stack.method_7909() instanceof BladeItem)) return;
        int safeMaximum = Math.max(1, maximumWear);
        // Skips the write when the stored value already matches.
        if (getStoredMaximumBladeWear(stack, -1) == safeMaximum) return;
        class_9279.method_57452(class_9334.field_49628, stack, tag -> tag.method_10569(MAX_BLADE_WEAR_TAG, safeMaximum));
    }

    private static void applyBladeDamageModifier(class_3222 player) {
        class_1324 attackDamage = player.method_5996(class_5134.field_23721);
        if (attackDamage == null) return;
        // The modifier is removed before the checks, so turning progression off or putting away a
        // blade drops the bonus on the next call.
        attackDamage.method_6200(BLADE_DAMAGE_MODIFIER);
        if (!isEnabled(player) || !(player.method_6047().method_7909() instanceof BladeItem)) return;
        double configuredBonus = swordDamage(player).vanillaWeaponDamageBonus;
        // Only the difference from the built-in bonus is added: a configured 7 gives +2, 3 gives
        // -2, and 5 adds no modifier.
        double correction = configuredBonus - DANNY_BLADE_WEAPON_BONUS;
        if (Math.abs(correction) > 1.0E-9D) attackDamage.method_26835(new class_1322(BLADE_DAMAGE_MODIFIER, correction, class_1322.class_1323.field_6328));
    }

    /**
     * Record equality over all three fields lets it work as a map key.
     */
    private record ConsumptionKey(UUID playerUuid, boolean clientSide, boolean boosting) {}
}
