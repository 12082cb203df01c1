/*
 * Turns powered villagers that a living attacker is about to bring to critical health into tagged
 * Titan mobs, runs those Titans each tick, and swaps them back into weakened powered villagers
 * when they are defeated or die. tryBeginTransformation and the two scripted entry points queue a
 * PendingShift. tickPendingShifts counts it down on every server tick and hands it to
 * spawnAIShifter, which creates the Titan and, for non-scripted shifts, records an AIState.
 * tickAIShifter is called from outside with a Titan; it reads that AIState, or rebuilds it from
 * the Titan's tags, and runs targeting, movement, abilities and a boss bar. All state lives in
 * static maps and sets keyed by UUID that are cleared when the server stops, and register must run
 * before any of it takes effect.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.CartShifterTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.MCACompat;
import daot.ModConfig;
import daot.ShifterTitan;
import daot.TestShifterTitanEntity;
import daot.TitanPowerData;
import daot.TitanPowerHelper;
import daot.TitanPowerType;
import daot.WarhammerTitanEntity;
import daot.network.ModNetworking;
import daot.network.VillagerTransformPayload;
import daot.network.VillagerTransformSpawnPayload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3852;
import net.minecraft.class_8103;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.LeviTitanEntity;
import net.galdelix.entity.GaldeLixEntities;

/**
 * Turns nearly killed powered villagers into autonomous Titans and runs their combat AI.
 *
 * <p>The villager is removed and a tagged Titan is spawned in its place. When the Titan
 * is defeated, a replacement powered villager is spawned where it stood.</p>
 */
public final class AIShifterHandler {

    /**
     * Boolean game rule, default true, registered when the class loads; when false, unscripted
     * pending shifts are cancelled and AI Titans stand still with no target.
     */
    public static final class_1928.class_4313<class_1928.class_4310> ALLOW_AI_SHIFTERS =
            GameRuleRegistry.register(
                    "allowAIShifters",
                    class_1928.class_5198.field_24095,
                    GameRuleFactory.createBooleanRule(true));

    /**
     * Marks a Titan as autonomous; tickAIShifter, the death and unload handlers and
     * discardIfAIShifter ignore mobs without it, and isValidTarget rejects any mob that carries
     * it.
     */
    public static final String AI_SHIFTER_TAG = "galdelix_ai_shifter";
    /**
     * Added to every replacement villager so that tryBeginTransformation refuses to transform it
     * again.
     */
    public static final String EXHAUSTED_VILLAGER_TAG = "galdelix_ai_exhausted";
    /**
     * Followed by the variant id of the Titan the replacement villager came from.
     */
    public static final String EXHAUSTED_POWER_PREFIX = "galdelix_ai_exhausted_power:";

    /**
     * Followed by a TitanPowerType constant name, which stateFromTags reads back with valueOf.
     */
    private static final String POWER_PREFIX = "galdelix_ai_power:";
    /**
     * Used instead of POWER_PREFIX for Titans from cart-powered villagers, whose power is null.
     */
    private static final String CART_POWER_TAG = "galdelix_ai_cart_power";
    /**
     * Followed by the VariantChoice id, which displayName maps to a boss bar title.
     */
    private static final String VARIANT_PREFIX = "galdelix_ai_variant:";
    /**
     * Followed by the attacker's UUID string, which stateFromTags reads back as the preferred
     * target.
     */
    private static final String TARGET_PREFIX = "galdelix_ai_target:";

    /** Ticks between the start of a transformation and the Titan spawning. */
    private static final int SHIFT_DELAY_TICKS = 40;
    /**
     * Damage that would leave the villager at or below this share of its maximum health, with a
     * floor of 1, starts a shift.
     */
    private static final float CRITICAL_HEALTH_FRACTION = 0.25f;
    /**
     * In blocks; compared against squared distances as 64 * 64 = 4096, and used to grow the
     * hostile search box.
     */
    private static final double TARGET_RANGE = 64.0;
    /**
     * Degrees per tick the body may turn toward a target in combat; the head may turn 1.5 times as
     * far.
     */
    private static final float COMBAT_TURN_SPEED = 12.0f;
    /**
     * Degrees of yaw error still counted as facing the target, which gates both attacks and
     * abilities.
     */
    private static final float ATTACK_FACING_TOLERANCE = 28.0f;

    /**
     * Villager UUID to its queued shift; a UUID in here makes tryBeginTransformation claim further
     * damage and makes the scripted entry points refuse.
     */
    private static final Map<UUID, PendingShift> PENDING_SHIFTS = new HashMap<>();
    /**
     * Titan UUID to its combat state; a missing entry is rebuilt from tags by tickAIShifter, for
     * example after a restart.
     */
    private static final Map<UUID, AIState> AI_STATES = new HashMap<>();
    /**
     * Titans whose replacement villager is being spawned or already was; it guards
     * recoverPoweredVillager against running twice and tells the unload handler to skip recovery.
     */
    private static final Set<UUID> RECOVERING_AI_SHIFTERS = new HashSet<>();
    /**
     * Titans removed by discardIfAIShifter, so that their unload does not spawn a villager.
     */
    private static final Set<UUID> DISCARDED_AI_SHIFTERS = new HashSet<>();

    /**
     * Makes register idempotent; without it a second call would attach every listener again.
     */
    private static boolean registered;

    private AIShifterHandler() {
    }

    /**
     * Hooks the handler into the server tick, living death, server stop and entity unload events;
     * calls after the first do nothing.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ServerTickEvents.END_SERVER_TICK.register(server -> tickPendingShifts());

        // The death of a tagged Titan spawns its replacement; removeAIState supplies a state even
        // when none was stored by parsing the Titan's tags.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof class_1308 titan)
                    || !titan.method_5752().contains(AI_SHIFTER_TAG)) {
                return;
            }
            if (!(titan.method_37908() instanceof class_3218 level)) {
                return;
            }
            recoverPoweredVillager(level, titan, removeAIState(titan));
        });

        // Boss bars are removed before the maps are cleared, because after clearing nothing refers
        // to them any more; clearing keeps stale UUIDs out of the next server run.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            for (AIState state : AI_STATES.values()) {
                state.removeBossBar();
            }
            PENDING_SHIFTS.clear();
            AI_STATES.clear();
            RECOVERING_AI_SHIFTERS.clear();
            DISCARDED_AI_SHIFTERS.clear();
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (!(entity instanceof class_1308 mob)
                    || !mob.method_5752().contains(AI_SHIFTER_TAG)) {
                return;
            }

            // An expected unload, after recovery or a discard, consumes its marker and stops here.
            UUID titanUuid = mob.method_5667();
            if (RECOVERING_AI_SHIFTERS.remove(titanUuid)
                    || DISCARDED_AI_SHIFTERS.remove(titanUuid)) {
                return;
            }

            // Any other unload drops the state and boss bar; a villager is spawned only when the
            // Titan is defeated or method_5805 is false, so a Titan unloaded with its chunk keeps
            // its tags and gets its state rebuilt by tickAIShifter later.
            AIState state = removeAIState(mob);
            if (isDefeated(mob) || !mob.method_5805()) {
                recoverPoweredVillager(level, mob, state);
            }
        });
    }

    /**
     * Starts the transformation when damage would bring a powered villager to critical health.
     *
     * @return true when the damage is claimed by a started or already pending transformation
     */
    public static boolean tryBeginTransformation(class_1646 villager, class_1282 source,
            float incomingDamage) {
        if (!(villager.method_37908() instanceof class_3218 level)) {
            return false;
        }
        // A disabled game rule or an exhausted replacement villager lets the damage through
        // unchanged.
        if (!level.method_8450().method_8355(ALLOW_AI_SHIFTERS)
                || villager.method_5752().contains(EXHAUSTED_VILLAGER_TAG)) {
            return false;
        }
        // Damage of the field_42242 type and amounts of zero or less never start a shift; the
        // source must also yield a class_1309 from method_5529, whose UUID becomes the Titan's
        // preferred target.
        if (source.method_48789(class_8103.field_42242) || incomingDamage <= 0.0f) {
            return false;
        }
        if (!(source.method_5529() instanceof class_1309 attacker)) {
            return false;
        }

        UUID villagerUuid = villager.method_5667();
        // A villager already counting down keeps absorbing hits, returning true without queueing
        // anything new.
        if (PENDING_SHIFTS.containsKey(villagerUuid)) {
            return true;
        }

        TitanPowerData powerData = TitanPowerData.get(level);
        TitanPowerType power = powerData.getPower(villagerUuid);
        // Cart power comes from a tag rather than TitanPowerData, so power may be null from here
        // on; later code checks cartPower before it touches power.
        boolean cartPower = villager.method_5752().contains("galdelix_cart_powered_villager");
        if (power == null && !cartPower) {
            return false;
        }

        // Example: maximum health 20 gives a threshold of 5; at health 12 a hit of 8 projects 4,
        // which is at or below 5, so the shift starts and health is set to 4.
        float criticalHealth = Math.max(1.0f, villager.method_6063() * CRITICAL_HEALTH_FRACTION);
        float projectedHealth = villager.method_6032() - incomingDamage;
        if (projectedHealth > criticalHealth) {
            return false;
        }

        VariantChoice variant = cartPower
                ? choice("cart", DannysAot.CART_SHIFTER_TITAN)
                : chooseVariant(level, power);
        UUID attackerUuid = attacker.method_5667();

        // Health is set directly instead of applying the hit, with a floor of 1 so a hit that
        // projects 0 or less still leaves the villager present; method_5684 and method_5977 are
        // set and navigation stopped, and restoreVillager clears both flags again.
        villager.method_6033(Math.max(1.0f, projectedHealth));
        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5942().method_6340();
        PENDING_SHIFTS.put(villagerUuid, new PendingShift(
                villager, level, power, cartPower, variant, attackerUuid, SHIFT_DELAY_TICKS,
                null, false));

        // Every player tracking the villager gets its network id so the start of the
        // transformation can be shown.
        VillagerTransformPayload payload =
                new VillagerTransformPayload(villager.method_5628());
        for (class_3222 player : PlayerLookup.tracking(villager)) {
            ServerPlayNetworking.send(player, payload);
        }
        // The ternary avoids calling getDisplayName on the null power of a cart villager.
        GaldeLixMod.LOGGER.info("Powered villager {} began an AI {} transformation (variant {})",
                villagerUuid, cartPower ? "Cart Titan" : power.getDisplayName(), variant.id());
        return true;
    }

    /**
     * Forces a villager into the Colossal Titan through the pending-shift pipeline,
     * without the game rule and health checks.
     */
    public static boolean beginScriptedColossalTransformation(class_1646 villager, String inheritedTag) {
        if (!(villager.method_37908() instanceof class_3218 level)) {
            return false;
        }
        // Refuses villagers already removed, failing method_5805 or already queued, whereas
        // tryBeginTransformation returns true for a queued one.
        if (villager.method_31481() || !villager.method_5805()
                || PENDING_SHIFTS.containsKey(villager.method_5667())) {
            return false;
        }

        // The power is written and broadcast before the countdown, so the villager holds it during
        // the delay; tickPendingShifts and spawnAIShifter take it away again if the shift fails.
        TitanPowerData powerData = TitanPowerData.get(level);
        powerData.setPower(villager.method_5667(), TitanPowerType.COLOSSAL);
        TitanPowerHelper.broadcastPowerAdd(level, villager.method_5628(), TitanPowerType.COLOSSAL);

        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5875(true);
        villager.method_5942().method_6340();

        // There is no attacker, so the Titan gets no preferred target; scripted is true, so the
        // game rule cannot cancel it and it never receives AI_SHIFTER_TAG.
        PENDING_SHIFTS.put(villager.method_5667(), new PendingShift(
                villager, level, TitanPowerType.COLOSSAL, false,
                choice("colossal", DannysAot.COLOSSAL_TITAN),
                null, SHIFT_DELAY_TICKS, inheritedTag, true));

        VillagerTransformPayload payload =
                new VillagerTransformPayload(villager.method_5628());
        // Sends to every player in the level within a squared distance of 65536, that is 256
        // blocks, rather than to the tracking list.
        for (class_3222 player : level.method_18456()) {
            if (player.method_5858(villager) <= 65536.0) {
                ServerPlayNetworking.send(player, payload);
            }
        }
        GaldeLixMod.LOGGER.info("Story powered villager {} began forced Colossal transformation",
                villager.method_5667());
        return true;
    }

    /**
     * Forces a villager into the base Armored Titan through the pending-shift pipeline,
     * without the game rule and health checks.
     */
    public static boolean beginScriptedArmoredTransformation(class_1646 villager, String inheritedTag) {
        if (!(villager.method_37908() instanceof class_3218 level)) {
            return false;
        }
        if (villager.method_31481() || !villager.method_5805()
                || PENDING_SHIFTS.containsKey(villager.method_5667())) {
            return false;
        }

        // Same sequence as the Colossal entry point, with the ARMORED power and the base armored
        // variant.
        TitanPowerData powerData = TitanPowerData.get(level);
        powerData.setPower(villager.method_5667(), TitanPowerType.ARMORED);
        TitanPowerHelper.broadcastPowerAdd(level, villager.method_5628(), TitanPowerType.ARMORED);

        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5875(true);
        villager.method_5942().method_6340();

        PENDING_SHIFTS.put(villager.method_5667(), new PendingShift(
                villager, level, TitanPowerType.ARMORED, false,
                choice("armored", DannysAot.ARMORED_TITAN),
                null, SHIFT_DELAY_TICKS, inheritedTag, true));

        VillagerTransformPayload payload =
                new VillagerTransformPayload(villager.method_5628());
        for (class_3222 player : level.method_18456()) {
            if (player.method_5858(villager) <= 65536.0) {
                ServerPlayNetworking.send(player, payload);
            }
        }
        GaldeLixMod.LOGGER.info("Story powered villager {} began forced Armored transformation",
                villager.method_5667());
        return true;
    }

    private static void tickPendingShifts() {
        // An explicit iterator lets entries be removed and replaced while the map is walked.
        Iterator<Map.Entry<UUID, PendingShift>> iterator =
                PENDING_SHIFTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingShift> entry = iterator.next();
            PendingShift pending = entry.getValue();
            class_1646 villager = pending.villager();
            class_3218 level = pending.level();

            // This check runs before the null check because restoreVillager tolerates a null
            // villager; scripted shifts skip it.
            if (!pending.scripted() && !level.method_8450().method_8355(ALLOW_AI_SHIFTERS)) {
                restoreVillager(villager);
                iterator.remove();
                continue;
            }
            // A villager that died or was removed during the countdown cancels the shift, and a
            // scripted one also loses the power granted at its start.
            if (villager == null || villager.method_31481() || !villager.method_5805()) {
                if (pending.scripted() && villager != null) {
                    TitanPowerData.get(level).removePower(villager.method_5667());
                }
                iterator.remove();
                continue;
            }

            // With a delay of 40, each tick stores a copy one lower until the value is 1, which
            // takes 39 ticks, and the 40th tick spawns; setValue is needed because the record
            // cannot change.
            if (pending.ticksRemaining() > 1) {
                entry.setValue(pending.withTicksRemaining(pending.ticksRemaining() - 1));
                continue;
            }
            // If the method_37118 check at the villager's block position fails, the shift stays at
            // 1 and is tried again on the next tick.
            if (!level.method_37118(villager.method_24515())) {
                entry.setValue(pending.withTicksRemaining(1));
                continue;
            }

            // The entry is removed after spawning whether or not it worked, since spawnAIShifter
            // cleans up its own failures.
            spawnAIShifter(pending);
            iterator.remove();
        }
    }

    /**
     * Clears the two flags set when a shift began, but only on a villager still present and
     * passing method_5805.
     */
    private static void restoreVillager(class_1646 villager) {
        if (villager == null || !villager.method_5805() || villager.method_31481()) {
            return;
        }
        villager.method_5684(false);
        villager.method_5977(false);
    }

    private static void spawnAIShifter(PendingShift pending) {
        class_1646 villager = pending.villager();
        class_3218 level = pending.level();

        VariantChoice choice = pending.variant();
        // If custom variants were turned off during the delay, an AI shift asks chooseVariant
        // again, which then returns the first, base variant; scripted and cart shifts keep their
        // fixed choice.
        if (!GaldeLixConfig.server.customTitanVariantsEnabled
                && !pending.scripted() && !pending.cartPower()) {
            choice = chooseVariant(level, pending.power());
        }

        class_1297 created = choice.entityType().method_5883(level);
        // When the type does not produce a class_1308, a scripted villager is removed along with
        // its granted power, while an AI villager is only released.
        if (!(created instanceof class_1308 titan)) {
            if (pending.scripted()) {
                TitanPowerData.get(level).removePower(villager.method_5667());
                TitanPowerHelper.broadcastPowerRemoval(level, villager.method_5628());
                villager.method_31472();
            } else {
                restoreVillager(villager);
            }
            GaldeLixMod.LOGGER.error(
                    "Could not create AI shifter variant {} for powered villager {}",
                    choice.id(), villager.method_5667());
            return;
        }

        // Position and yaw are read now because the villager is removed further down.
        double x = villager.method_23317();
        double y = villager.method_23318();
        double z = villager.method_23321();
        float yaw = villager.method_36454();

        if (titan instanceof FalcoJawTitanEntity falcoJaw) {
            falcoJaw.setWingedForm(false);
        }

        // Body and head yaw are set to the villager's, so the Titan faces the same way; it also
        // takes the villager's name from method_5477.
        titan.method_5808(x, y, z, yaw, villager.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.method_5971();
        titan.method_5665(villager.method_5477());
        titan.method_5880(false);
        // A scripted Titan keeps both flags set and carries only the caller's tag, so
        // tickAIShifter and the death handler leave it alone.
        if (pending.scripted()) {
            titan.method_5977(true);
            titan.method_5684(true);
            if (pending.inheritedTag() != null && !pending.inheritedTag().isBlank()) {
                titan.method_5780(pending.inheritedTag());
            }
        } else {
            titan.method_5780(AI_SHIFTER_TAG);
        }
        // These tags hold everything stateFromTags needs to rebuild the AIState; cart Titans get
        // CART_POWER_TAG because their power is null.
        if (pending.cartPower()) {
            titan.method_5780(CART_POWER_TAG);
        } else {
            titan.method_5780(POWER_PREFIX + pending.power().name());
        }
        titan.method_5780(VARIANT_PREFIX + choice.id());
        if (pending.attackerUuid() != null) {
            titan.method_5780(TARGET_PREFIX + pending.attackerUuid());
        }
        setTransformationTicks(titan, 80);
        titan.method_5875(true);

        // Failures of the lightning effect are logged and ignored, so they cannot stop the Titan
        // from spawning.
        try {
            ModNetworking.spawnShiftLightning(level, x, y, z);
        } catch (RuntimeException | LinkageError exception) {
            GaldeLixMod.LOGGER.error(
                    "Could not play shifter lightning at the powered villager",
                    exception);
        }

        // If the level refuses the Titan, the villager is handled as in the creation failure;
        // nothing else has changed yet.
        if (!level.method_8649(titan)) {
            if (pending.scripted()) {
                TitanPowerData.get(level).removePower(villager.method_5667());
                TitanPowerHelper.broadcastPowerRemoval(level, villager.method_5628());
                villager.method_31472();
            } else {
                restoreVillager(villager);
            }
            GaldeLixMod.LOGGER.error(
                    "Could not add {} shifter variant {} for powered villager {}",
                    pending.scripted() ? "scripted" : "AI",
                    choice.id(), villager.method_5667());
            return;
        }
        // Hitboxes are spawned only once the Titan is in the level, and only then does the
        // villager lose its power and get removed, so every failure before this point leaves the
        // villager in place.
        spawnHitboxes(titan);

        TitanPowerData powerData = TitanPowerData.get(level);
        powerData.removePower(villager.method_5667());
        TitanPowerHelper.broadcastPowerRemoval(level, villager.method_5628());
        villager.method_31472();

        // The attacker is looked up by UUID and, if riding a shifter without AI_SHIFTER_TAG,
        // replaced by that mount before it becomes the Titan's target.
        if (!pending.scripted() && pending.attackerUuid() != null
                && level.method_14190(pending.attackerUuid()) instanceof class_1309 attacker
                && isValidTarget(titan, resolveCombatTarget(attacker))) {
            titan.method_5980(resolveCombatTarget(attacker));
        }
        // Only AI Titans get an AIState; its 90-tick warmup makes tickAIShifter only update the
        // boss bar until it runs out.
        if (!pending.scripted()) {
            AI_STATES.put(titan.method_5667(), new AIState(
                    pending.power(), pending.cartPower(), choice.id(), pending.attackerUuid(),
                    villager.method_5477().getString(), 90));
        }

        // Players within 256 blocks of the spawn point get the Titan's network id together with
        // the position.
        VillagerTransformSpawnPayload payload =
                new VillagerTransformSpawnPayload(x, y, z, titan.method_5628());
        for (class_3222 player : level.method_18456()) {
            if (player.method_5649(x, y, z) <= 65536.0) {
                ServerPlayNetworking.send(player, payload);
            }
        }

        GaldeLixMod.LOGGER.info("Powered villager transformed into autonomous {} variant {}",
                pending.cartPower() ? "Cart Titan" : pending.power().getDisplayName(),
                choice.id());
    }

    /**
     * Does nothing unless the mob is in a server level and carries AI_SHIFTER_TAG; intended to be
     * called once per tick for each such Titan.
     */
    public static void tickAIShifter(class_1308 titan) {
        if (!(titan.method_37908() instanceof class_3218 level)
                || !titan.method_5752().contains(AI_SHIFTER_TAG)) {
            return;
        }
        // A removed Titan drops its state and boss bar.
        if (titan.method_31481()) {
            removeAIState(titan);
            return;
        }

        // computeIfAbsent rebuilds lost state from tags with no warmup and with the constructor's
        // starting cooldowns.
        AIState state = AI_STATES.computeIfAbsent(
                titan.method_5667(), ignored -> stateFromTags(titan));
        // A defeated Titan is frozen and loses its bar; it turns back after 40 defeated ticks, or
        // at once if method_5805 is false, and because of the short-circuit the counter only grows
        // while method_5805 is true.
        if (isDefeated(titan)) {
            stopAIShifter(titan);
            state.removeBossBar();
            if (!titan.method_5805() || ++state.defeatedTicks >= 40) {
                recoverPoweredVillager(level, titan, state);
            }
            return;
        }
        if (!titan.method_5805()) {
            recoverPoweredVillager(level, titan, state);
            return;
        }
        // Any tick that is not defeated resets the counter, so the 40 ticks must be consecutive.
        state.defeatedTicks = 0;

        updateBossBar(level, titan, state);

        // With the rule off, the Titan stops and drops its target each tick but keeps showing its
        // boss bar.
        if (!level.method_8450().method_8355(ALLOW_AI_SHIFTERS)) {
            titan.method_5942().method_6340();
            titan.method_5980(null);
            return;
        }
        if (state.warmupTicks > 0) {
            state.warmupTicks--;
            return;
        }

        // A player riding a shifter without AI_SHIFTER_TAG is swapped for that mount, so the Titan
        // fights the shifter.
        class_1309 target = resolveCombatTarget(titan.method_5968());
        if (target != titan.method_5968()) {
            titan.method_5980(target);
        }

        // An invalid or too distant target is replaced first by the preferred attacker, then, only
        // on ticks where field_6012 is a multiple of 20, by the nearest ambient hostile; the
        // throttle limits the box scan. If both fail the target becomes null.
        if (!isValidTarget(titan, target)
                || titan.method_5858(target) > TARGET_RANGE * TARGET_RANGE) {
            target = resolvePreferredTarget(level, titan, state);
            if (target == null && titan.field_6012 % 20 == 0) {
                target = findNearbyHostile(titan);
            }
            titan.method_5980(target);
        }

        if (target == null) {
            // A beast left waiting in rock-throw phase 2 without a target has the throw cancelled.
            if (titan instanceof BeastTitanEntity beastWithoutTarget
                    && beastWithoutTarget.getRockThrowPhase() == 2) {
                beastWithoutTarget.cancelRockThrow();
            }
            // A running attack or ability is allowed to finish before wandering starts.
            if (isCombatActionActive(titan)) {
                titan.method_5942().method_6340();
                return;
            }
            tickWander(titan, state);
            return;
        }

        // Set true in combat; tickWander and stopAIShifter set it false.
        titan.method_19540(true);
        double distanceSqr = titan.method_5858(target);
        double attackRange = getM1Range(titan);

        // Cooldowns only count down while there is a target, so they stay frozen while the Titan
        // wanders.
        if (state.attackCooldown > 0) {
            state.attackCooldown--;
        }
        if (state.abilityCooldown > 0) {
            state.abilityCooldown--;
        }

        releaseLegacyBlockingToggle(titan);

        // In rock-throw phase 2 the beast stands still, turns at 16 degrees per tick, and throws
        // once within ATTACK_FACING_TOLERANCE.
        if (titan instanceof BeastTitanEntity beast
                && beast.getRockThrowPhase() == 2) {
            titan.method_5942().method_6340();
            if (faceTargetSmoothly(titan, target, 16.0f)) {
                beast.triggerAttack();
            }
            return;
        }

        // Wait for the current action to finish before starting another.
        if (isCombatActionActive(titan)) {
            titan.method_5942().method_6340();
            return;
        }

        // Turning happens on every combat tick; both abilities and attacks wait until the body is
        // within ATTACK_FACING_TOLERANCE.
        boolean facingTarget = faceTargetSmoothly(
                titan, target, COMBAT_TURN_SPEED);

        if (state.abilityCooldown <= 0 && facingTarget
                && canUseAbilityAtRange(
                        titan, state, target, distanceSqr, attackRange)) {
            if (triggerAbility(titan, state, distanceSqr, attackRange)) {
                // The bound of 51 yields 0 to 50, as the array index in chooseVariant shows, so
                // the next ability waits 50 to 100 ticks and the basic attack at least 8.
                state.abilityCooldown = 50 + titan.method_59922().method_43048(51);
                state.attackCooldown = Math.max(state.attackCooldown, 8);
                return;
            }
            // Retry shortly when the ability did not start an action.
            state.abilityCooldown = 6;
        }

        // Outside M1 range the Titan walks toward the target, the Colossal at 0.90 and others at
        // 1.25; move control is set every tick, while the path is rebuilt every fifth tick or when
        // method_6357 is true.
        if (distanceSqr > attackRange * attackRange) {
            double movementSpeed =
                    titan instanceof ColossalTitanEntity ? 0.90 : 1.25;
            titan.method_5962().method_6239(
                    target.method_23317(), target.method_23318(), target.method_23321(), movementSpeed);
            if (titan.field_6012 % 5 == 0 || titan.method_5942().method_6357()) {
                titan.method_5942().method_6335(target, movementSpeed);
            }
        } else {
            // Inside range the Titan stops; a started attack sets a cooldown of 10 to 20 ticks,
            // and an attack that did not start is retried after 2.
            titan.method_5942().method_6340();
            if (facingTarget && state.attackCooldown <= 0) {
                if (triggerAttack(titan)) {
                    state.attackCooldown = 10 + titan.method_59922().method_43048(11);
                } else {
                    state.attackCooldown = 2;
                }
            }
        }
    }

    /**
     * Removes a tagged Titan without spawning a replacement villager and returns true; any other
     * entity is left alone and false is returned.
     */
    public static boolean discardIfAIShifter(class_1297 entity) {
        if (!(entity instanceof class_1308 titan)
                || !titan.method_5752().contains(AI_SHIFTER_TAG)) {
            return false;
        }
        stopAIShifter(titan);
        titan.method_5772();
        // Marked so the unload handler does not spawn a replacement villager.
        DISCARDED_AI_SHIFTERS.add(titan.method_5667());
        removeAIState(titan);
        titan.method_31472();
        return true;
    }

    /**
     * Only six Titan families report defeat; any other type returns false and turns back only once
     * method_5805 is false.
     */
    private static boolean isDefeated(class_1308 titan) {
        if (titan instanceof ColossalTitanEntity colossal) {
            return colossal.isDefeated();
        }
        if (titan instanceof ArmoredTitanEntity armored) {
            return armored.isDefeated();
        }
        if (titan instanceof BeastTitanEntity beast) {
            return beast.isDefeated();
        }
        if (titan instanceof FemaleTitanEntity female) {
            return female.isDefeated();
        }
        if (titan instanceof WarhammerTitanEntity warhammer) {
            return warhammer.isDefeated();
        }
        if (titan instanceof AttackTitanEntity attack) {
            return attack.isDefeated();
        }
        return false;
    }

    /**
     * Never returns null: with nothing stored it parses the Titan's tags, so the handlers always
     * have a power and a display name for the replacement.
     */
    private static AIState removeAIState(class_1308 titan) {
        AIState state = AI_STATES.remove(titan.method_5667());
        if (state != null) {
            state.removeBossBar();
            return state;
        }
        return stateFromTags(titan);
    }

    private static void recoverPoweredVillager(class_3218 level,
            class_1308 titan, AIState state) {
        UUID titanUuid = titan.method_5667();
        // Set.add returns false when the UUID is already present, so a second call for the same
        // Titan, for example from the death event and the tick loop, does nothing.
        if (!RECOVERING_AI_SHIFTERS.add(titanUuid)) {
            return;
        }

        boolean recovered = false;
        class_1646 villager = null;
        try {
            // A null villager means no replacement; the finally block then frees the UUID so a
            // later call can try again.
            villager = MCACompat.createVillager(level);
            if (villager == null) {
                GaldeLixMod.LOGGER.error(
                        "Could not create a replacement villager for autonomous {} Titan {}",
                        state.displayName(), titanUuid);
                return;
            }

            // The villager is placed at the Titan's position and yaw with zero pitch, run through
            // method_5943 with the local difficulty and field_16471, and given data rebuilt with
            // field_17062.
            villager.method_5808(
                    titan.method_23317(), titan.method_23318(), titan.method_23321(), titan.method_36454(), 0.0f);
            villager.method_5943(
                    level, level.method_8404(villager.method_24515()),
                    class_3730.field_16471, null);
            villager.method_7195(
                    villager.method_7231().method_16921(class_3852.field_17062));
            villager.method_5665(titan.method_5797());
            villager.method_5880(false);
            // The exhausted tag blocks another transformation, the prefixed tag records the
            // Titan's variant, and three effects with duration -1 are added.
            villager.method_5780(EXHAUSTED_VILLAGER_TAG);
            villager.method_5780(EXHAUSTED_POWER_PREFIX + state.variant);
            villager.method_6092(new class_1293(class_1294.field_5909, -1));
            villager.method_6092(new class_1293(class_1294.field_5911, -1));
            villager.method_6092(new class_1293(class_1294.field_5901, -1));

            // The power is written before the spawn and taken back if the level refuses the
            // villager, so a refused villager keeps no power entry.
            TitanPowerData powerData = TitanPowerData.get(level);
            if (state.cartPower) {
                villager.method_5780("galdelix_cart_powered_villager");
            } else {
                powerData.setPower(villager.method_5667(), state.power);
            }
            if (!level.method_8649(villager)) {
                if (!state.cartPower) {
                    powerData.removePower(villager.method_5667());
                }
                villager.method_31472();
                GaldeLixMod.LOGGER.error(
                        "Could not add replacement powered villager for autonomous {} Titan {}",
                        state.displayName(), titanUuid);
                return;
            }

            // The power is only broadcast once the villager is in the level.
            if (!state.cartPower) {
                TitanPowerHelper.broadcastPowerAdd(level, villager.method_5628(), state.power);
            }
            // On success the UUID stays in RECOVERING_AI_SHIFTERS, so the unload that follows
            // removing the Titan is recognised and skipped.
            removeAIState(titan);
            // The replacement villager is in place; remove the Titan and its riders.
            titan.method_5772();
            titan.method_31472();
            recovered = true;
            GaldeLixMod.LOGGER.info(
                    "Autonomous {} Titan detransformed into powered villager {}",
                    state.displayName(), villager.method_5667());
        } catch (RuntimeException | LinkageError exception) {
            // A partly built villager is removed together with any power written for it, and the
            // exception is logged.
            if (villager != null) {
                if (!state.cartPower) {
                    TitanPowerData.get(level).removePower(villager.method_5667());
                }
                villager.method_31472();
            }
            GaldeLixMod.LOGGER.error(
                    "Could not restore powered villager after autonomous {} Titan defeat",
                    state.displayName(), exception);
        } finally {
            // Only failed attempts release the UUID.
            if (!recovered) {
                RECOVERING_AI_SHIFTERS.remove(titanUuid);
            }
        }
    }

    /**
     * Stops navigation, drops the target, clears method_19540, sets method_5977 and sets velocity
     * to class_243.field_1353.
     */
    private static void stopAIShifter(class_1308 titan) {
        titan.method_5942().method_6340();
        titan.method_5980(null);
        titan.method_19540(false);
        titan.method_5977(true);
        titan.method_18799(class_243.field_1353);
    }

    /**
     * Starts from ATTACK power, the "unknown" variant, no target and the name "Villager" when
     * there is no custom name; each recognised tag overwrites its default, and for repeated
     * prefixes the last one read wins. Warmup is 0.
     */
    private static AIState stateFromTags(class_1308 titan) {
        TitanPowerType power = TitanPowerType.ATTACK;
        boolean cartPower = titan.method_5752().contains(CART_POWER_TAG);
        String variant = "unknown";
        UUID preferredTarget = null;
        String villagerName = titan.method_5797() == null
                ? "Villager" : titan.method_5797().getString();

        for (String tag : titan.method_5752()) {
            try {
                if (tag.startsWith(POWER_PREFIX)) {
                    power = TitanPowerType.valueOf(
                            tag.substring(POWER_PREFIX.length()));
                } else if (tag.startsWith(VARIANT_PREFIX)) {
                    variant = tag.substring(VARIANT_PREFIX.length());
                } else if (tag.startsWith(TARGET_PREFIX)) {
                    preferredTarget = UUID.fromString(
                            tag.substring(TARGET_PREFIX.length()));
                }
            } catch (IllegalArgumentException ignored) {
                // Malformed tags are skipped.
            }
        }
        return new AIState(power, cartPower, variant, preferredTarget, villagerName, 0);
    }

    /**
     * The stored attacker is looked up on every call and returned, after swapping a ridden shifter
     * in, only if valid and within 64 blocks; otherwise null.
     */
    private static class_1309 resolvePreferredTarget(class_3218 level,
            class_1308 titan, AIState state) {
        if (state.preferredTarget == null) {
            return null;
        }
        class_1297 entity = level.method_14190(state.preferredTarget);
        if (!(entity instanceof class_1309 living)) {
            return null;
        }
        class_1309 combatTarget = resolveCombatTarget(living);
        return isValidTarget(titan, combatTarget)
                && titan.method_5858(combatTarget) <= TARGET_RANGE * TARGET_RANGE
                ? combatTarget : null;
    }

    /**
     * The box is the Titan's bounding box grown by 64 on every side, so its corners reach past 64
     * straight-line blocks; the candidate with the smallest squared distance wins, and null is
     * returned when none match.
     */
    private static class_1309 findNearbyHostile(class_1308 titan) {
        class_238 searchBox = titan.method_5829().method_1014(TARGET_RANGE);
        return titan.method_37908()
                .method_8390(class_1309.class, searchBox,
                        candidate -> isAmbientHostileTarget(titan, candidate))
                .stream()
                .min(Comparator.comparingDouble(titan::method_5858))
                .orElse(null);
    }

    /**
     * Automatic targeting picks hostile mobs, players not riding a shifter, and shifters
     * ridden by a player. Villagers, other AI shifters and Titan part entities are skipped.
     */
    private static boolean isAmbientHostileTarget(
            class_1308 titan, class_1309 candidate) {
        if (!isValidTarget(titan, candidate)) {
            return false;
        }
        if (candidate instanceof class_1646) {
            return false;
        }
        if (candidate.method_5752().contains(AI_SHIFTER_TAG)) {
            return false;
        }
        // Players count unless they ride a shifter; that shifter is judged on its own.
        if (candidate instanceof class_1657) {
            return !(candidate.method_5854() instanceof class_1309 vehicle
                    && vehicle instanceof ShifterTitan);
        }
        if (candidate instanceof ShifterTitan) {
            // Only shifters ridden by a player are targeted.
            return candidate.method_5685().stream()
                    .anyMatch(class_1657.class::isInstance);
        }

        // Titan part entities are recognised by these substrings of their simple class name.
        String className = candidate.getClass().getSimpleName();
        if (className.contains("Nape") || className.contains("Eye")
                || className.contains("Grab")) {
            return false;
        }
        // Anything left counts only if it is a class_1588.
        return candidate instanceof class_1588;
    }

    /**
     * A player riding a shifter without AI_SHIFTER_TAG resolves to the shifter; anything else,
     * null included, passes through unchanged.
     */
    private static class_1309 resolveCombatTarget(class_1309 target) {
        if (target instanceof class_1657
                && target.method_5854() instanceof class_1309 vehicle
                && vehicle instanceof ShifterTitan
                && !vehicle.method_5752().contains(AI_SHIFTER_TAG)) {
            return vehicle;
        }
        return target;
    }

    private static boolean isValidTarget(class_1308 titan,
            class_1309 target) {
        // Rejects null, the Titan itself, entities failing method_5805 or already removed, players
        // with method_7337 or method_7325 true, and every AI shifter, so two AI Titans do not
        // target each other.
        if (target == null || target == titan || !target.method_5805()
                || target.method_31481()) {
            return false;
        }
        if (target instanceof class_1657 player
                && (player.method_7337() || player.method_7325())) {
            return false;
        }
        return !target.method_5752().contains(AI_SHIFTER_TAG);
    }

    private static void tickWander(class_1308 titan, AIState state) {
        titan.method_19540(false);
        // The post-decrement runs on every call, so the cooldown keeps falling, below zero too,
        // while a path is still running; a new point is chosen only once it has run out and
        // method_6357 is true.
        if (state.wanderCooldown-- > 0 || !titan.method_5942().method_6357()) {
            return;
        }
        // A bound of 41 gives 0 to 40, so x and z move by -20 to 20 blocks and y by -4 to 4; the
        // next pick waits 80 to 179 ticks.
        double x = titan.method_23317() + titan.method_59922().method_43048(41) - 20.0;
        double y = titan.method_23318() + titan.method_59922().method_43048(9) - 4.0;
        double z = titan.method_23321() + titan.method_59922().method_43048(41) - 20.0;
        titan.method_5962().method_6239(x, y, z, 0.75);
        titan.method_5942().method_6337(x, y, z, 0.75);
        state.wanderCooldown = 80 + titan.method_59922().method_43048(100);
    }

    private static void updateBossBar(class_3218 level, class_1308 titan,
            AIState state) {
        state.ensureBossBar();
        // Progress is health over maximum health with a floor of 0.
        state.bossBar.method_5408(
                Math.max(0.0F, titan.method_6032() / titan.method_6063()));
        if (titan.field_6012 % 20 != 0) {
            return;
        }
        // The loop runs over a copy because it removes players from the bar; players left in
        // another level or beyond 192 blocks are dropped, once every 20 ticks.
        for (class_3222 current : List.copyOf(state.bossBar.method_14092())) {
            if (current.method_37908() != level
                    || current.method_5858(titan) > 192.0 * 192.0) {
                state.bossBar.method_14089(current);
            }
        }
        // Every player in the level within 192 blocks is added, whether or not already on the bar.
        for (class_3222 player : level.method_18456()) {
            if (player.method_5858(titan) <= 192.0 * 192.0) {
                state.bossBar.method_14088(player);
            }
        }
    }

    private static class_1259.class_1260 bossBarColor(TitanPowerType power) {
        // This switch covers all eight constants with no default, and a null power would throw,
        // which is why ensureBossBar picks the cart color before calling it.
        return switch (power) {
            case ATTACK -> class_1259.class_1260.field_5785;
            case COLOSSAL -> class_1259.class_1260.field_5784;
            case ARMORED, BEAST, CART, JAW ->
                    class_1259.class_1260.field_5782;
            case FEMALE -> class_1259.class_1260.field_5788;
            case WARHAMMER -> class_1259.class_1260.field_5786;
        };
    }

    /**
     * The instanceof order puts any type that is none of the first three under the attack range;
     * shared with code in this package.
     */
    static double getM1Range(class_1308 titan) {
        ModConfig config = ModConfig.get();
        double configuredRange;
        if (titan instanceof ColossalTitanEntity) {
            configuredRange = config.colossalTitanAttackRange;
        } else if (titan instanceof ArmoredTitanEntity) {
            configuredRange = config.armoredTitanAttackRange;
        } else if (titan instanceof FemaleTitanEntity) {
            configuredRange = config.femaleTitanAttackRange;
        } else {
            configuredRange = config.attackTitanAttackRange;
        }
        // Example: a width of 5 from method_17681 gives 5 * 0.9 + 3 = 7.5, above the floor of 4; a
        // configured range of 6 then yields 7.5, and a configured 10 yields 10.
        return Math.max(Math.max(4.0, titan.method_17681() * 0.9 + 3.0),
                configuredRange);
    }

    private static boolean faceTargetSmoothly(class_1308 titan,
            class_1309 target, float maximumTurn) {
        double deltaX = target.method_23317() - titan.method_23317();
        double deltaZ = target.method_23321() - titan.method_23321();
        // Within 0.25 blocks horizontally, a squared distance of 0.0625, the target counts as
        // faced and no turn is made, since the angle would be meaningless.
        if (deltaX * deltaX + deltaZ * deltaZ < 0.0625) {
            return true;
        }

        // Example: target yaw 100 with body yaw 60 leaves 40 to turn, clamped to 12, so the body
        // goes to 72; the remaining 28 is within the tolerance of 28, so true is returned. The
        // head may turn up to 18 here.
        float targetYaw = (float) Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0f;
        float remainingTurn = class_3532.method_15393(targetYaw - titan.method_36454());
        float nextYaw = class_3532.method_15393(
                titan.method_36454() + class_3532.method_15363(
                        remainingTurn, -maximumTurn, maximumTurn));
        float nextHeadYaw = class_3532.method_15393(
                titan.method_5791() + class_3532.method_15363(
                        class_3532.method_15393(targetYaw - titan.method_5791()),
                        -maximumTurn * 1.5f, maximumTurn * 1.5f));
        titan.method_36456(nextYaw);
        titan.field_6283 = nextYaw;
        titan.method_5847(nextHeadYaw);
        return Math.abs(class_3532.method_15393(targetYaw - nextYaw))
                <= ATTACK_FACING_TOLERANCE;
    }

    /**
     * Besides the shared attacking flag, some families report their own longer actions here; other
     * types only report through isTitanAttacking.
     */
    private static boolean isCombatActionActive(class_1308 titan) {
        if (isTitanAttacking(titan)) {
            return true;
        }
        if (titan instanceof BeastTitanEntity beast) {
            return beast.isRoaring() || beast.isInRockThrowSequence();
        }
        if (titan instanceof FemaleTitanEntity female) {
            return female.isRoaring() || female.isWireYanking();
        }
        if (titan instanceof CartShifterTitanEntity cart) {
            return cart.isChomping();
        }
        if (titan instanceof TestShifterTitanEntity jaw) {
            return jaw.isJawChomping();
        }
        return false;
    }

    /**
     * When a Female Titan reports isProtecting, a Warhammer is attacking with attack number 4, or
     * an Attack Titan reports isProtecting, the matching triggerAbility call is sent; only the
     * first matching branch runs.
     */
    private static void releaseLegacyBlockingToggle(class_1308 titan) {
        if (titan instanceof FemaleTitanEntity female && female.isProtecting()) {
            female.triggerAbility(5);
        } else if (titan instanceof WarhammerTitanEntity warhammer
                && warhammer.isTitanAttacking()
                && warhammer.getAttackNumber() == 4) {
            warhammer.triggerAbility(3);
        } else if (titan instanceof AttackTitanEntity attack && attack.isProtecting()) {
            attack.triggerAbility(3);
        }
    }

    /**
     * Six families report an attack in progress; any other type returns false. Shared with code in
     * this package.
     */
    static boolean isTitanAttacking(class_1308 titan) {
        if (titan instanceof BeastTitanEntity beast) {
            return beast.isTitanAttacking();
        }
        if (titan instanceof WarhammerTitanEntity warhammer) {
            return warhammer.isTitanAttacking();
        }
        if (titan instanceof FemaleTitanEntity female) {
            return female.isTitanAttacking();
        }
        if (titan instanceof ArmoredTitanEntity armored) {
            return armored.isTitanAttacking();
        }
        if (titan instanceof ColossalTitanEntity colossal) {
            return colossal.isTitanAttacking();
        }
        if (titan instanceof AttackTitanEntity attack) {
            return attack.isTitanAttacking();
        }
        return false;
    }

    /**
     * An attack already in progress returns false; otherwise success is read back from
     * isTitanAttacking, so a trigger the Titan ignores counts as failure and tickAIShifter retries
     * 2 ticks later.
     */
    static boolean triggerAttack(class_1308 titan) {
        if (isTitanAttacking(titan)) {
            return false;
        }
        if (titan instanceof BeastTitanEntity beast) {
            beast.triggerAttack();
        } else if (titan instanceof WarhammerTitanEntity warhammer) {
            warhammer.triggerAttack();
        } else if (titan instanceof FemaleTitanEntity female) {
            female.triggerAttack();
        } else if (titan instanceof ArmoredTitanEntity armored) {
            armored.triggerAttack();
        } else if (titan instanceof ColossalTitanEntity colossal) {
            colossal.triggerAttack();
        } else if (titan instanceof AttackTitanEntity attack) {
            // A Levi Titan without ODM blades is sent ability 8 before the attack.
            if (attack instanceof LeviTitanEntity levi && !levi.hasOdmBlades()) {
                levi.triggerAbility(8);
            }
            attack.triggerAttack();
        }
        return isTitanAttacking(titan);
    }

    private static boolean canUseAbilityAtRange(class_1308 titan,
            AIState state, class_1309 target, double distanceSqr,
            double attackRange) {
        // No ability is used unless the method_5985 check on the target passes.
        if (!titan.method_5985().method_6369(target)) {
            return false;
        }
        double maximumRange;
        // cartPower is tested first because power is null for cart Titans; CART as a power also
        // gets the cart range.
        if (state.cartPower || state.power == TitanPowerType.CART) {
            maximumRange = attackRange * 1.15;
        } else {
            // Example: an attack range of 6 gives the default maximum of 9, squared 81, so a
            // target 8 blocks away (64) qualifies; COLOSSAL gets 0 and so never uses an ability
            // here.
            maximumRange = switch (state.power) {
                case COLOSSAL -> 0.0;
                case BEAST -> titan instanceof BeastTitanEntity ? 48.0 : attackRange * 1.5;
                case JAW -> titan instanceof FalcoJawTitanEntity
                        ? attackRange * 1.5 : 32.0;
                case WARHAMMER -> 32.0;
                default -> attackRange * 1.5;
            };
        }
        return maximumRange > 0.0 && distanceSqr <= maximumRange * maximumRange;
    }

    /**
     * Returns true only when the ability starts a combat action that was not already running.
     */
    private static boolean triggerAbility(class_1308 titan, AIState state,
            double distanceSqr, double attackRange) {
        // Recorded first so that an action already running before the trigger is not counted as
        // newly started.
        boolean wasActive = isCombatActionActive(titan);

        if ((state.cartPower || state.power == TitanPowerType.CART)
                && titan instanceof CartShifterTitanEntity cart) {
            cart.triggerAbility(1);
            return !wasActive && isCombatActionActive(titan);
        }

        switch (state.power) {
            case ATTACK -> {
                if (titan instanceof AttackTitanEntity attack) {
                    attack.triggerAbility(state.nextAbility(1, 2));
                }
            }
            case ARMORED -> {
                if (titan instanceof ArmoredTitanEntity armored) {
                    // Up to three re-rolls move the rotation past armored abilities still cooling
                    // down; if all three picks are cooling, the last one is sent anyway.
                    int ability = state.nextAbility(1, 2, 3);
                    for (int attempts = 0; attempts < 3
                            && armoredAbilityOnCooldown(armored, ability); attempts++) {
                        ability = state.nextAbility(1, 2, 3);
                    }
                    armored.triggerAbility(ability);
                }
            }
            case BEAST -> {
                if (titan instanceof BeastTitanEntity beast) {
                    // Example: with an attack range of 8, 64 is below 144, so the beast grabs a
                    // rock beyond 12 blocks and roars closer in; a non-beast Titan under this
                    // power alternates abilities 1 and 2.
                    if (distanceSqr > Math.max(144.0, attackRange * attackRange)) {
                        beast.triggerRockGrab();
                    } else {
                        beast.triggerBeastRoarAbility();
                    }
                } else if (titan instanceof AttackTitanEntity attackVariant) {
                    attackVariant.triggerAbility(state.nextAbility(1, 2));
                }
            }
            case JAW -> {
                if (titan instanceof TestShifterTitanEntity jaw) {
                    // The Falco Jaw alternates abilities 5 and 3; other jaw types send 1 outside
                    // attack range and alternate 5 and 3 inside it.
                    if (titan instanceof FalcoJawTitanEntity) {
                        jaw.triggerAbility(state.nextAbility(5, 3));
                    } else if (distanceSqr > attackRange * attackRange) {
                        jaw.triggerAbility(1);
                    } else {
                        jaw.triggerAbility(state.nextAbility(5, 3));
                    }
                }
            }
            case FEMALE -> {
                if (titan instanceof FemaleTitanEntity female) {
                    female.triggerAbility(state.nextAbility(1, 2, 4));
                }
            }
            case WARHAMMER -> {
                if (titan instanceof WarhammerTitanEntity warhammer) {
                    // Cycles through six Warhammer abilities in this fixed order.
                    warhammer.triggerAbility(state.nextAbility(4, 5, 8, 2, 9, 1));
                }
            }
            // Any other power starts nothing, so false is returned and the caller tries again 6
            // ticks later.
            default -> {
            }
        }
        return !wasActive && isCombatActionActive(titan);
    }

    private static boolean armoredAbilityOnCooldown(
            ArmoredTitanEntity armored, int ability) {
        // Any ability number other than 1 to 3 counts as cooling down.
        return switch (ability) {
            case 1 -> armored.getStompCooldownTicks() > 0;
            case 2 -> armored.getKickCooldownTicks() > 0;
            case 3 -> armored.getHeavyCooldownTicks() > 0;
            default -> true;
        };
    }

    private static void setTransformationTicks(class_1308 titan, int ticks) {
        try {
            // The method is looked up by name with reflection, which only finds public methods,
            // inherited ones included; a Titan without it is logged as a warning and still spawns.
            titan.getClass()
                    .getMethod("setTransformationTicks", int.class)
                    .invoke(titan, ticks);
        } catch (ReflectiveOperationException exception) {
            GaldeLixMod.LOGGER.warn(
                    "AI shifter {} has no transformation tick method",
                    titan.method_5864().method_5882());
        }
    }

    private static void spawnHitboxes(class_1308 titan) {
        try {
            // Looked up the same way; a missing or failing method is logged with its stack trace
            // and the Titan stays in the level.
            titan.getClass().getMethod("spawnHitboxes").invoke(titan);
        } catch (ReflectiveOperationException exception) {
            GaldeLixMod.LOGGER.error(
                    "Could not spawn hitboxes for AI shifter {}",
                    titan.method_5864().method_5882(), exception);
        }
    }

    private static VariantChoice chooseVariant(class_3218 level, TitanPowerType power) {
        // The switch covers all eight powers; a null power would throw, so cart shifts choose
        // their variant without coming here.
        VariantChoice[] choices = switch (power) {
            case ATTACK -> new VariantChoice[] {
                    choice("attack", DannysAot.ATTACK_TITAN),
                    choice("attack_2", GaldeLixEntities.ATTACK_2_TITAN),
                    choice("attack_3", GaldeLixEntities.ATTACK_3_TITAN),
                    choice("attack_4", GaldeLixEntities.ATTACK_4_TITAN),
                    choice("frieda", GaldeLixEntities.FRIEDA_TITAN),
                    choice("supporter_levititan", GaldeLixEntities.LEVI_TITAN)
            };
            case COLOSSAL -> new VariantChoice[] {
                    choice("colossal", DannysAot.COLOSSAL_TITAN),
                    choice("erencolossal", GaldeLixEntities.EREN_COLOSSAL_TITAN),
                    choice("armincolossal", GaldeLixEntities.ARMIN_COLOSSAL_TITAN)
            };
            case ARMORED -> new VariantChoice[] {
                    choice("armored", DannysAot.ARMORED_TITAN)
            };
            case BEAST -> new VariantChoice[] {
                    choice("beast", DannysAot.BEAST_TITAN),
                    choice("beast_2", GaldeLixEntities.BEAST_2_TITAN)
            };
            case JAW -> new VariantChoice[] {
                    choice("jaw", DannysAot.TEST_SHIFTER_TITAN),
                    choice("falco_jaw", GaldeLixEntities.FALCO_JAW_TITAN),
                    choice("support_wildmutt", GaldeLixEntities.WILDMUTT_TITAN)
            };
            case CART -> new VariantChoice[] {
                    choice("cart", DannysAot.CART_SHIFTER_TITAN)
            };
            case FEMALE -> new VariantChoice[] {
                    choice("female", DannysAot.FEMALE_TITAN),
                    choice("support_femalewolf", GaldeLixEntities.FEMALE_WOLF_TITAN)
            };
            case WARHAMMER -> new VariantChoice[] {
                    choice("warhammer", DannysAot.WARHAMMER_TITAN),
                    choice("warhammer_2", GaldeLixEntities.WARHAMMER_2_TITAN),
                    choice("support_warhammer", GaldeLixEntities.WARHAMMER_3_TITAN)
            };
        };
        // With custom variants on, an entry is picked uniformly, for example one of six indices 0
        // to 5 for ATTACK; with them off, the first entry is the base variant.
        return GaldeLixConfig.server.customTitanVariantsEnabled
                ? choices[level.method_8409().method_43048(choices.length)]
                : choices[0];
    }

    private static VariantChoice choice(String id,
            class_1299<?> entityType) {
        return new VariantChoice(id, entityType);
    }

    /**
     * The id ends up in tags, logs and displayName; entityType creates the Titan.
     */
    private record VariantChoice(String id,
            class_1299<?> entityType) {
    }

    /**
     * An immutable countdown entry; the villager and level are kept as direct references, and each
     * tick produces a new copy through withTicksRemaining.
     */
    private record PendingShift(class_1646 villager, class_3218 level,
            TitanPowerType power, boolean cartPower, VariantChoice variant, UUID attackerUuid,
            int ticksRemaining, String inheritedTag, boolean scripted) {
        private PendingShift withTicksRemaining(int ticks) {
            return new PendingShift(villager, level, power, cartPower, variant,
                    attackerUuid, ticks, inheritedTag, scripted);
        }
    }

    /**
     * Mutable per-Titan state read and changed by tickAIShifter, updateBossBar and triggerAbility.
     */
    private static final class AIState {
        private final TitanPowerType power;
        private final boolean cartPower;
        private final String variant;
        private final UUID preferredTarget;
        private final String villagerName;
        private class_3213 bossBar;
        /**
         * 90 for a Titan from spawnAIShifter and 0 when rebuilt by stateFromTags.
         */
        private int warmupTicks;
        private int attackCooldown;
        private int abilityCooldown;
        /**
         * A single counter shared by every rotation, so patterns of different lengths interleave
         * through it.
         */
        private int abilityStep;
        private int wanderCooldown;
        /**
         * Consecutive defeated ticks, reset on every tick the Titan is not defeated.
         */
        private int defeatedTicks;

        private AIState(TitanPowerType power, boolean cartPower, String variant,
                UUID preferredTarget, String villagerName, int warmupTicks) {
            this.power = power;
            this.cartPower = cartPower;
            this.variant = variant;
            this.preferredTarget = preferredTarget;
            // A blank or null name becomes "Villager" for the boss bar title.
            this.villagerName = villagerName == null || villagerName.isBlank()
                    ? "Villager" : villagerName;
            this.warmupTicks = warmupTicks;
            // The first basic attack waits 20 combat ticks, the first ability 45, and the first
            // wander pick 40 calls.
            this.attackCooldown = 20;
            this.abilityCooldown = 45;
            this.wanderCooldown = 40;
        }

        private int nextAbility(int... abilities) {
            // Example: step 4 with abilities 1, 2, 3 gives floorMod(4, 3) = 1, so ability 2 is
            // returned and the step becomes 5; floorMod keeps the index in range if the step ever
            // goes negative.
            int ability = abilities[Math.floorMod(abilityStep, abilities.length)];
            abilityStep++;
            return ability;
        }

        private void ensureBossBar() {
            // Built on the first boss bar update and again after removeBossBar; the title joins
            // the display name and the villager's name.
            if (bossBar == null) {
                bossBar = new class_3213(
                        class_2561.method_43470(displayName() + " - " + villagerName),
                        cartPower ? (class_1259.class_1260.field_5782)
                                : bossBarColor(power),
                        class_1259.class_1261.field_5795);
            }
        }

        private String displayName() {
            // Checked first because a cart Titan's power may be null; four variants have titles of
            // their own, and the rest use the power's display name.
            if (cartPower) {
                return "Cart Titan";
            }
            return switch (variant) {
                case "support_wildmutt" -> "Wildmutt Titan";
                case "frieda" -> "Frieda Titan";
                case "support_femalewolf" -> "Female Wolf Titan";
                case "supporter_levititan" -> "Levi Titan";
                default -> power.getDisplayName();
            };
        }

        private void removeBossBar() {
            if (bossBar != null) {
                // The field is cleared so a later ensureBossBar builds a fresh bar, and a second
                // call does nothing.
                bossBar.method_14094();
                bossBar = null;
            }
        }
    }
}
