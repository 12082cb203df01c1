/*
 * Runs the server side of a medical simulation and registers every event listener it needs, once,
 * from register. Damage reported through onConfirmedDamage goes to InjuryEngine; recompute then
 * turns each MedicalProfile into a stability value and a MedicalState, and applySymptoms turns
 * that state into status effects. Treatment runs through MedicalSession objects keyed by medic:
 * openSession creates one, and handleAction checks each packet against it step by step before it
 * changes the patient's injuries. Changes reach clients as patient snapshots, medic snapshots and
 * deduplicated limb and bleeding packets. Most entry points do nothing until activateSystem stores
 * a server; that state is reset again on SERVER_STARTING and SERVER_STOPPED.
 */
package net.galdelix.medical;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.network.MedicalActionPacket;
import net.galdelix.network.MedicalBleedingSyncPacket;
import net.galdelix.network.MedicalLimbSyncPacket;
import net.galdelix.network.MedicalPatientSyncPacket;
import net.galdelix.network.MedicalSnapshotPacket;
import net.galdelix.network.MedicalTraumaPacket;

public final class MedicalManager {
    /**
     * Keyed by the medic's UUID, so each medic has at most one session, and opening a new one
     * replaces the old. Several medics can hold sessions on the same patient; syncSessionsViewing
     * scans the values to find them.
     */
    private static final Map<UUID, MedicalSession> SESSIONS_BY_MEDIC = new HashMap<>();
    // Last values sent to clients, used to skip redundant sync packets.
    private static final Map<UUID, Integer> LAST_LIMB_MASKS = new HashMap<>();
    /**
     * Rates are compared with a 0.001 tolerance in syncBleedingState. Both caches are cleared on
     * activation and on server stop, and per player on disconnect, so the next sync after any of
     * these always sends.
     */
    private static final Map<UUID, Float> LAST_BLEEDING_RATES = new HashMap<>();
    /**
     * Only these items can roll food poisoning in onFoodEaten; any other stack returns at once.
     */
    private static final Set<class_1792> UNSAFE_RAW_FOODS = Set.of(
            class_1802.field_8726,
            class_1802.field_8511,
            class_1802.field_8635,
            class_1802.field_8680,
            class_1802.field_8323
    );

    /**
     * Keeps register idempotent, so listeners are not added twice when register is called again.
     */
    private static boolean registered;
    /**
     * Non-null only between activateSystem and the next SERVER_STARTING or SERVER_STOPPED. It is
     * only ever tested against null.
     */
    private static MinecraftServer unlockedServer;

    public static boolean isSystemEnabled() {
        return unlockedServer != null;
    }

    private MedicalManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Runs after each server tick: prunes sessions, enforces limb and unconscious effects, and
        // syncs every tick, with the heavier simulation every 20th tick.
        ServerTickEvents.END_SERVER_TICK.register(MedicalManager::tickServer);
        UseEntityCallback.EVENT.register(MedicalManager::useEntity);
        UseBlockCallback.EVENT.register(MedicalManager::useBlock);
        // An unconscious player is refused in every case. The missing-hand check runs only when
        // level.method_8608() is false. The held stack is wrapped with method_22430 when allowed
        // and with method_22431 otherwise.
        UseItemCallback.EVENT.register((player, level, hand) ->
                !isUnconscious(player)
                        && (level.method_8608() || !isHandUnavailable(player, hand))
                        ? class_1271.method_22430(player.method_5998(hand))
                        : class_1271.method_22431(player.method_5998(hand)));
        // Same rule as item use: field_5811 when the attack is allowed, field_5814 when it is
        // refused.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                !isUnconscious(player)
                        && (level.method_8608() || !isHandUnavailable(player, hand))
                        ? class_1269.field_5811 : class_1269.field_5814);
        // Returning false from BEFORE cancels the break. The hand check always uses
        // class_1268.field_5808, whatever the player holds.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !isUnconscious(player) && !isHandUnavailable(player, class_1268.field_5808));

        // Data is copied when alive is true or when the config keeps injuries through death.
        // Otherwise the new player's data is not copied from the old one.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (alive || !GaldeLixConfig.server.medical.clearInjuriesOnDeath) {
                PlayerMedicalData.get(newPlayer).copyFrom(PlayerMedicalData.get(oldPlayer));
            }
        });

        // The forced syncs bypass the dedupe caches, so trackers drop limb and bleeding visuals
        // for the cleared profile right away.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_3222 player
                    && isSystemEnabled() && GaldeLixConfig.server.medical.clearInjuriesOnDeath) {
                PlayerMedicalData.get(player).clear();
                syncLimbState(player, true);
                syncBleedingState(player, true);
            }
        });

        // Deferred with server.execute so it runs on the server thread. The joiner gets their own
        // snapshot plus the limb and bleeding state of every online player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> {
                    sendPatientSnapshot(handler.method_32311());
                    syncAllLimbStatesTo(handler.method_32311());
                    syncAllBleedingStatesTo(handler.method_32311());
                }));

        // Sent straight to the new viewer, without touching the dedupe caches, so viewers that
        // were tracking before are not affected.
        EntityTrackingEvents.START_TRACKING.register((entity, viewer) -> {
            if (entity instanceof class_3222 trackedPlayer) {
                sendLimbState(viewer, trackedPlayer);
                sendBleedingState(viewer, trackedPlayer);
            }
        });

        // Drops every session where the leaving player is the medic or the patient, then forgets
        // the cached sync values so a rejoin starts fresh.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerUuid = handler.method_32311().method_5667();
            removeSessionsFor(playerUuid);
            LAST_LIMB_MASKS.remove(playerUuid);
            LAST_BLEEDING_RATES.remove(playerUuid);
        });

        // A newly starting server is disabled until activateSystem runs again.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> unlockedServer = null);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            unlockedServer = null;
            SESSIONS_BY_MEDIC.clear();
            LAST_LIMB_MASKS.clear();
            LAST_BLEEDING_RATES.clear();
        });
    }

    /**
     * Ignored when the system is disabled or the target is null or fails method_5805. Only a
     * non-empty result from InjuryEngine.evaluate triggers the updates below.
     */
    public static void onConfirmedDamage(class_3222 target, class_1282 source, float incomingDamage,
                                         float postMitigationDamage) {
        if (!isSystemEnabled() || target == null || !target.method_5805()) {
            return;
        }

        List<InjuryInstance> generated = InjuryEngine.evaluate(
                target, source, incomingDamage, postMitigationDamage);
        if (generated.isEmpty()) {
            return;
        }

        // recompute runs first so the snapshot, trauma packet and bleeding sync all reflect the
        // new state. The bleeding sync is forced even if the rate matches the cache.
        recompute(target, true);
        sendPatientSnapshot(target);
        sendTraumaEvent(target, source, generated);
        syncBleedingState(target, true);
        syncSessionsViewing(target, false);
    }

    /**
     * Poisoning happens when player.method_59922().method_43058() falls below
     * rawFoodPoisoningChance; for example, a chance of 0.25 poisons on values under 0.25. The
     * condition is always set at 55 and expires in wall-clock time: foodPoisoningSeconds 120 gives
     * now + 120000 ms.
     */
    public static void onFoodEaten(class_3222 player, class_1799 foodStack) {
        if (!isSystemEnabled() || !UNSAFE_RAW_FOODS.contains(foodStack.method_7909())) {
            return;
        }

        if (player.method_59922().method_43058() < GaldeLixConfig.server.medical.rawFoodPoisoningChance) {
            long expires = System.currentTimeMillis()
                    + GaldeLixConfig.server.medical.foodPoisoningSeconds * 1000L;
            PlayerMedicalData.get(player).setCondition(MedicalCondition.FOOD_POISONING, 55.0F, expires);
            player.method_7353(class_2561.method_43471("message.galdelix.medical.food_symptoms"), true);
            sendPatientSnapshot(player);
        }
    }

    /**
     * Returns false while the system is disabled or for null, so none of the listeners block
     * anything then.
     */
    public static boolean isUnconscious(class_1657 player) {
        return isSystemEnabled() && player != null
                && PlayerMedicalData.get(player).state() == MedicalState.UNCONSCIOUS;
    }

    private static boolean isHandUnavailable(class_1657 player, class_1268 hand) {
        return isSystemEnabled() && MedicalLimbEffects.handMissing(player, hand);
    }

    /**
     * When level.method_8608() is true and a medical kit targets a class_1657, this returns
     * field_5812 without opening a session. Otherwise a session opens only when both players are
     * class_3222; any other pairing is refused with field_5814.
     */
    private static class_1269 useEntity(class_1657 player, class_1937 level,
                                        class_1268 hand, class_1297 target, class_3966 hitResult) {
        if (!isSystemEnabled()) {
            return class_1269.field_5811;
        }
        if (!level.method_8608() && isHandUnavailable(player, hand)) {
            return class_1269.field_5814;
        }
        if (target instanceof class_1657 patient && MedicalItems.isMedicalKit(player.method_5998(hand))) {
            if (level.method_8608()) {
                return class_1269.field_5812;
            }
            if (player instanceof class_3222 medic && patient instanceof class_3222 serverPatient) {
                openSession(medic, serverPatient);
                return class_1269.field_5812;
            }
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    /**
     * Handles two block interactions for a class_3222 player when level.method_8608() is false:
     * heating cautery metal, and washing with an empty hand. Everything else passes through with
     * field_5811.
     */
    private static class_1269 useBlock(class_1657 player, class_1937 level,
                                       class_1268 hand, class_3965 hitResult) {
        if (!isSystemEnabled()) {
            return class_1269.field_5811;
        }
        if (!level.method_8608() && isHandUnavailable(player, hand)) {
            return class_1269.field_5814;
        }
        if (!(player instanceof class_3222 medic) || level.method_8608()) {
            return class_1269.field_5811;
        }

        class_2338 pos = hitResult.method_17777();
        class_2680 state = level.method_8320(pos);
        class_1799 held = player.method_5998(hand);

        // One cold piece is consumed. If that empties the stack, the hot item takes its place in
        // the hand; otherwise it is passed to the inventory's method_7394.
        if (held.method_31574(GaldeLixMod.CAUTERIZING_METAL) && isHeatSource(state)) {
            held.method_7934(1);
            class_1799 hot = new class_1799(GaldeLixMod.CAUTERIZING_METAL_HOT);
            if (held.method_7960()) {
                player.method_6122(hand, hot);
            } else {
                player.method_31548().method_7394(hot);
            }
            player.method_7353(class_2561.method_43471(
                    "message.galdelix.medical.cautery_heated"), true);
            return class_1269.field_5812;
        }

        // Only an empty hand can wash. The result is a wall-clock deadline (hygieneCleanSeconds 60
        // gives now + 60000 ms) that handleAction checks for TreatmentAction.WASH_HANDS.
        if (held.method_7960() && isWashSource(level, pos, state)) {
            long cleanUntil = System.currentTimeMillis()
                    + GaldeLixConfig.server.medical.hygieneCleanSeconds * 1000L;
            PlayerMedicalData.get(medic).setHygieneCleanUntilEpochMs(cleanUntil);
            medic.method_7353(class_2561.method_43471(
                    "message.galdelix.medical.hands_clean"), true);
            return class_1269.field_5812;
        }

        return class_1269.field_5811;
    }

    private static boolean isHeatSource(class_2680 state) {
        // Matches one block tag or any of four specific blocks.
        return state.method_26164(class_3481.field_21952)
                || state.method_27852(class_2246.field_17350)
                || state.method_27852(class_2246.field_23860)
                || state.method_27852(class_2246.field_10164)
                || state.method_27852(class_2246.field_10092);
    }

    // Water in the block itself or directly above it counts as a place to wash hands.
    private static boolean isWashSource(class_1937 level, class_2338 pos, class_2680 state) {
        return state.method_27852(class_2246.field_27097)
                || state.method_26227().method_15767(class_3486.field_15517)
                || level.method_8316(pos.method_10093(class_2350.field_11036)).method_15767(class_3486.field_15517);
    }

    /**
     * Validates with opening true, which requires a medical kit in one of the two hand slots. The
     * expiry is in game ticks: sessionTimeoutSeconds 30 gives the current tick + 600. The
     * snapshot's true flag asks the medic's client to open its screen.
     */
    public static void openSession(class_3222 medic, class_3222 patient) {
        if (!isSystemEnabled()) {
            return;
        }
        if (!validateMedicAndPatient(medic, patient, true)) {
            return;
        }

        int timeout = GaldeLixConfig.server.medical.sessionTimeoutSeconds * 20;
        MedicalSession session = new MedicalSession(
                medic.method_5667(),
                patient.method_5667(),
                medic.method_5682().method_3780() + timeout);
        SESSIONS_BY_MEDIC.put(medic.method_5667(), session);
        ServerPlayNetworking.send(medic, new MedicalSnapshotPacket(
                MedicalSnapshots.medic(session, patient), true));
    }

    /**
     * The checks run in a fixed order: session id, expiry, revalidated players, body part; then
     * examine returns early; then examined state, revision, injury ownership and cooldown; then
     * stabilize; and only then treat. Rejections after the body-part check also resend the medic's
     * snapshot so their screen matches the server.
     */
    public static void handleAction(class_3222 medic, MedicalActionPacket packet) {
        if (!isSystemEnabled()) {
            // While disabled, any packet silently drops the medic's session.
            SESSIONS_BY_MEDIC.remove(medic.method_5667());
            return;
        }
        MedicalSession session = SESSIONS_BY_MEDIC.get(medic.method_5667());
        // A packet carrying an older session id is refused, so actions from a replaced or closed
        // screen cannot apply to the current session.
        if (session == null || !session.id().equals(packet.sessionId())) {
            reject(medic, "message.galdelix.medical.invalid_session");
            return;
        }

        MinecraftServer server = medic.method_5682();
        // The strict less-than still accepts a packet on the expiry tick itself.
        if (server == null || session.expiresAtGameTick() < server.method_3780()) {
            SESSIONS_BY_MEDIC.remove(medic.method_5667());
            reject(medic, "message.galdelix.medical.expired_session");
            return;
        }

        class_3222 patient = server.method_3760().method_14602(session.patientUuid());
        // Opening is false here, so no kit is required mid-session. validateMedicAndPatient has
        // already sent the reason, and the session is dropped.
        if (!validateMedicAndPatient(medic, patient, false)) {
            SESSIONS_BY_MEDIC.remove(medic.method_5667());
            return;
        }

        BodyPart part = BodyPart.byId(packet.bodyPart()).orElse(null);
        if (part == null) {
            reject(medic, "message.galdelix.medical.invalid_region");
            return;
        }

        // Every accepted packet, examine included, pushes expiry forward: at tick 1000 with 30
        // seconds, the new expiry is 1600.
        session.extend(server.method_3780()
                + GaldeLixConfig.server.medical.sessionTimeoutSeconds * 20L);
        MedicalProfile profile = PlayerMedicalData.get(patient);
        // Lower-casing with Locale.ROOT makes "Examine" and "examine" match regardless of the
        // server's locale.
        String operation = packet.operation().toLowerCase(Locale.ROOT);

        // Examine skips the revision and cooldown checks. It records the part both on the session
        // and on the patient's body part.
        if (operation.equals("examine")) {
            session.markExamined(part);
            profile.body(part).markExamined();
            ServerPlayNetworking.send(medic, new MedicalSnapshotPacket(
                    MedicalSnapshots.medic(session, patient), false));
            return;
        }

        // Treatment and stabilization are gated by the examined flag held on the session, not on
        // the profile.
        if (!session.isExamined(part)) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.not_examined");
            return;
        }

        // The client echoes the revision it saw. Any mismatch means the medic acted on an outdated
        // snapshot, so the action is refused and a fresh snapshot is sent.
        if (packet.expectedRevision() != profile.revision()) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.stale_action");
            return;
        }

        // The injury must exist and sit on the body part named in the packet; a matching id on
        // another part is treated as invalid.
        InjuryInstance injury = profile.injury(packet.injuryId())
                .filter(candidate -> candidate.bodyPart() == part)
                .orElse(null);
        if (injury == null || injury.treated()) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.invalid_injury");
            return;
        }

        long now = System.currentTimeMillis();
        // The cooldown is wall-clock time, set by setTreatmentCooldown after each step or mistake.
        if (injury.nextTreatmentAllowedEpochMs() > now) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.treatment_wait");
            return;
        }

        if (operation.equals("stabilize")) {
            stabilize(medic, patient, session, profile, injury);
            return;
        }

        if (!operation.equals("treat")) {
            reject(medic, "message.galdelix.medical.invalid_action");
            return;
        }

        // An unknown action, or any action other than the next step, costs a cooldown and triggers
        // applyIncorrectTreatment before the refusal is sent.
        TreatmentAction requested = TreatmentAction.byId(packet.treatmentAction()).orElse(null);
        TreatmentAction expected = TreatmentProcedures.nextAction(injury);
        if (requested == null || requested != expected) {
            setTreatmentCooldown(injury, now);
            applyIncorrectTreatment(patient, profile, injury);
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.wrong_step");
            return;
        }

        // These checks run before anything is consumed, so a refusal for location, hygiene,
        // movement or items costs no supplies and sets no cooldown.
        if (TreatmentProcedures.requiresFullTreatment(injury)
                && !MedicalContext.allowsFullTreatment(patient)) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.requires_bed");
            return;
        }
        if (requested == TreatmentAction.WASH_HANDS
                && !PlayerMedicalData.get(medic).isHygienicallyClean(System.currentTimeMillis())) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.wash_hands_first");
            return;
        }
        // The movement threshold matches the one recompute uses for its moving flag.
        if (requested == TreatmentAction.REST_AND_OBSERVE
                && patient.method_18798().method_37268() > 0.0025) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.patient_must_rest");
            return;
        }

        MedicalItems.HeldSupply supply = MedicalItems.findRequiredSupply(medic, requested);
        // A null requiredItem means the step needs no item; useSupply is then called with whatever
        // findRequiredSupply returned, possibly null.
        if (MedicalItems.requiredItem(requested) != null && supply == null) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.missing_item");
            return;
        }

        MedicalItems.useSupply(medic, requested, supply);
        if (requested == TreatmentAction.USE_TONGS
                && injury.type() == InjuryType.GUNSHOT_WOUND) {
            injury.removeLodgedBullet();
        }
        // When nextAction then returns null the procedure is done: the injury is marked treated,
        // and stability is raised to at least 55.
        injury.setTreatmentStep(injury.treatmentStep() + 1);
        setTreatmentCooldown(injury, now);

        if (TreatmentProcedures.nextAction(injury) == null) {
            injury.markTreated();
            profile.setMedicalStability(Math.max(profile.medicalStability(), 55.0F));
            medic.method_7353(class_2561.method_43469(
                    "message.galdelix.medical.treatment_complete", patient.method_5476()), true);
        }

        // recompute runs with immediate effects so symptoms change on this tick, not at the next
        // once-per-second update.
        profile.touch();
        recompute(patient, true);
        sendPatientSnapshot(patient);
        syncSessionsViewing(patient, false);
    }

    /**
     * Refused when the injury is already stabilized, or when it has no bleeding and is not
     * critical. Unlike treat, a STABILIZE supply is always required, and the treatment step is not
     * advanced.
     */
    private static void stabilize(class_3222 medic, class_3222 patient, MedicalSession session,
                                  MedicalProfile profile, InjuryInstance injury) {
        if (injury.stabilized()
                || (injury.externalBleedingRate() <= 0.0F
                && injury.internalBleedingRate() <= 0.0F
                && !injury.critical())) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.cannot_stabilize");
            return;
        }

        MedicalItems.HeldSupply supply = MedicalItems.findRequiredSupply(
                medic, TreatmentAction.STABILIZE);
        if (supply == null) {
            rejectAndRefresh(medic, session, patient, "message.galdelix.medical.missing_bandage");
            return;
        }

        MedicalItems.useSupply(medic, TreatmentAction.STABILIZE, supply);
        injury.setStabilized(true);
        injury.setCritical(false);
        // Clearing the deadline to 0 keeps tickPlayer's expired-critical check from firing for
        // this injury.
        injury.setCriticalDeadlineEpochMs(0L);
        setTreatmentCooldown(injury, System.currentTimeMillis());
        // Stability is raised to at least 38; recompute then lets it fade toward the calculated
        // value one point per update.
        profile.setMedicalStability(Math.max(profile.medicalStability(), 38.0F));
        profile.touch();
        recompute(patient, true);
        sendPatientSnapshot(patient);
        syncSessionsViewing(patient, false);
    }

    // A wrong step resets the procedure; moderate injuries may cause internal bleeding, lethal ones turn critical.
    private static void applyIncorrectTreatment(class_3222 patient, MedicalProfile profile,
                                                InjuryInstance injury) {
        // MINOR injuries fall through to default, so for them the reset is the only penalty.
        injury.resetTreatment();
        switch (injury.severity()) {
            case MODERATE -> {
                injury.increasePain(8.0F);
                // A value below 0.35 adds a new LETHAL internal bleed with 42 pain and its own
                // critical deadline. It sits on the same part, except that a head wound puts it on
                // the torso.
                if (patient.method_59922().method_43058() < 0.35D) {
                    long deadline = System.currentTimeMillis()
                            + GaldeLixConfig.server.medical.criticalTimerSeconds * 1000L;
                    InjuryInstance internal = new InjuryInstance(
                            InjuryType.INTERNAL_BLEEDING,
                            InjurySeverity.LETHAL,
                            injury.bodyPart() == BodyPart.HEAD ? BodyPart.TORSO : injury.bodyPart(),
                            DamageCause.OTHER,
                            42.0F,
                            0.0F,
                            (float) GaldeLixConfig.server.medical.internalBleedingPerSecond,
                            false,
                            deadline);
                    profile.addInjury(internal);
                }
            }
            // The injury becomes critical again with a new deadline, and stability is capped at
            // 25.
            case LETHAL -> {
                injury.setCritical(true);
                injury.setStabilized(false);
                injury.setCriticalDeadlineEpochMs(System.currentTimeMillis()
                        + GaldeLixConfig.server.medical.criticalTimerSeconds * 1000L);
                profile.setMedicalStability(Math.min(profile.medicalStability(), 25.0F));
            }
            default -> {
            }
        }
        // No recompute happens here. The patient sees the snapshot now, but their MedicalState
        // changes on the next recompute.
        profile.touch();
        sendPatientSnapshot(patient);
    }

    /**
     * With treatmentStepSeconds 5, the next step is allowed 5000 ms after now.
     */
    private static void setTreatmentCooldown(InjuryInstance injury, long nowEpochMs) {
        injury.setNextTreatmentAllowedEpochMs(nowEpochMs
                + GaldeLixConfig.server.medical.treatmentStepSeconds * 1000L);
    }

    /**
     * Each failed check sends its own message and stops, in this order: permission, patient alive
     * and present, not self, same world and within range, then kit in hand only when opening. The
     * distance is compared against range squared: a range of 4 allows values up to 16.
     */
    private static boolean validateMedicAndPatient(class_3222 medic, class_3222 patient,
                                                   boolean opening) {
        if (!isSystemEnabled()) {
            return false;
        }
        if (!MedicalPermissions.canTreat(medic)) {
            reject(medic, "message.galdelix.medical.unauthorized");
            return false;
        }
        if (patient == null || !patient.method_5805() || patient.method_31481()) {
            reject(medic, "message.galdelix.medical.patient_unavailable");
            return false;
        }
        if (medic.method_5667().equals(patient.method_5667())) {
            reject(medic, "message.galdelix.medical.no_self_treatment");
            return false;
        }
        double range = GaldeLixConfig.server.medical.interactionRange;
        if (medic.method_37908() != patient.method_37908() || medic.method_5858(patient) > range * range) {
            reject(medic, "message.galdelix.medical.too_far");
            return false;
        }
        if (opening
                && !MedicalItems.isMedicalKit(medic.method_6047())
                && !MedicalItems.isMedicalKit(medic.method_6079())) {
            reject(medic, "message.galdelix.medical.requires_kit");
            return false;
        }
        return true;
    }

    /**
     * Removes the session only when the ids match, so a late close from an old screen cannot end a
     * newer session.
     */
    public static void closeSession(class_3222 medic, UUID sessionId) {
        MedicalSession current = SESSIONS_BY_MEDIC.get(medic.method_5667());
        if (current != null && current.id().equals(sessionId)) {
            SESSIONS_BY_MEDIC.remove(medic.method_5667());
        }
    }

    private static void tickServer(MinecraftServer server) {
        long gameTick = server.method_3780();
        // Sessions are pruned only for expiry or a missing medic or patient. Range is not checked
        // here; syncSessionsViewing just stops updating medics who are out of range.
        SESSIONS_BY_MEDIC.entrySet().removeIf(entry -> {
            MedicalSession session = entry.getValue();
            return session.expiresAtGameTick() < gameTick
                    || server.method_3760().method_14602(session.medicUuid()) == null
                    || server.method_3760().method_14602(session.patientUuid()) == null;
        });

        for (class_3222 player : server.method_3760().method_14571()) {
            MedicalProfile profile = PlayerMedicalData.get(player);
            if (isSystemEnabled()) {
                MedicalLimbEffects.enforceHands(player);
                if (profile.state() == MedicalState.UNCONSCIOUS) {
                    keepUnconscious(player);
                }
            }
            // These syncs run even while disabled. The mask and rate then become 0, so each client
            // gets one update clearing the visuals.
            syncLimbState(player, false);
            syncBleedingState(player, false);
        }

        // Per-player simulation runs once per second.
        if (gameTick % 20L != 0L) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            tickPlayer(player);
        }
    }

    /**
     * While disabled this only sends the disabled snapshot. Otherwise the steps run in order:
     * expire conditions, fatigue and nutrition, recovery, blood, then state and symptoms, and
     * finally the death check.
     */
    private static void tickPlayer(class_3222 player) {
        MedicalProfile profile = PlayerMedicalData.get(player);
        if (!isSystemEnabled()) {
            sendPatientSnapshot(player);
            return;
        }

        long now = System.currentTimeMillis();
        profile.expireConditions(now);
        tickGeneralConditions(player, profile);
        tickRecovery(player, profile);

        // Rates are applied once per call, so they are per second: bleeds of 0.3 and 0.2 take 0.5
        // blood each second. Blood regains 0.06 only with no bleeding at all and when
        // method_7344().method_7586() exceeds 6.
        float bleeding = profile.totalExternalBleedingRate() + profile.totalInternalBleedingRate();
        if (bleeding > 0.0F) {
            profile.setBloodLevel(profile.bloodLevel() - bleeding);
        } else if (player.method_7344().method_7586() > 6) {
            profile.setBloodLevel(profile.bloodLevel() + 0.06F);
        }

        // immediateEffects is false because applySymptoms is called explicitly on the next line.
        recompute(player, false);
        applySymptoms(player, profile);

        boolean expiredCritical = profile.allInjuries().stream().anyMatch(injury ->
                !injury.treated() && !injury.stabilized()
                        && injury.criticalDeadlineEpochMs() > 0L
                        && injury.criticalDeadlineEpochMs() <= now);
        // Kills with Float.MAX_VALUE damage when an untreated, unstabilized injury's deadline has
        // passed (0 means no timer) or blood is at or below zero. Nothing is done while
        // DownedPlayerHandler reports the player downed.
        if ((expiredCritical || profile.bloodLevel() <= 0.0F)
                && !DownedPlayerHandler.isDowned(player)) {
            player.method_5643(player.method_48923().method_51847(), Float.MAX_VALUE);
        }

        sendPatientSnapshot(player);
        syncSessionsViewing(player, false);
    }

    /**
     * Fatigue changes per second by -2.5, +1.1 or -0.45. The FATIGUE condition is set at 65 or
     * above and cleared at 38 or below, and left unchanged in between.
     */
    private static void tickGeneralConditions(class_3222 player, MedicalProfile profile) {
        if (player.method_6113()) {
            profile.setFatigue(profile.fatigue() - 2.5F);
        } else if (player.method_5624()
                || player.method_18798().method_37268() > 0.35D) {
            profile.setFatigue(profile.fatigue() + 1.1F);
        } else {
            profile.setFatigue(profile.fatigue() - 0.45F);
        }

        if (profile.fatigue() >= 65.0F) {
            profile.setCondition(MedicalCondition.FATIGUE, profile.fatigue(), 0L);
        } else if (profile.fatigue() <= 38.0F) {
            profile.clearCondition(MedicalCondition.FATIGUE);
        }

        // Malnutrition ticks gain 20 per second at 6 or below, lose 40 at 14 or above, and are
        // unchanged from 7 to 13.
        if (player.method_7344().method_7586() <= 6) {
            profile.setMalnutritionTicks(profile.malnutritionTicks() + 20);
        } else if (player.method_7344().method_7586() >= 14) {
            profile.setMalnutritionTicks(profile.malnutritionTicks() - 40);
        }

        int trigger = GaldeLixConfig.server.medical.malnutritionTriggerTicks;
        if (profile.malnutritionTicks() >= trigger) {
            profile.setCondition(MedicalCondition.MALNUTRITION,
                    class_3532.method_15363(profile.malnutritionTicks() * 100.0F / trigger, 35.0F, 100.0F), 0L);
        } else if (profile.malnutritionTicks() < trigger / 4) {
            profile.clearCondition(MedicalCondition.MALNUTRITION);
        }
    }

    /**
     * Only treated injuries advance. With a duration of 300, progress gains 1/300 per second, so
     * it reaches 1 after about 300 seconds; malnutrition's 0.45 multiplier stretches that to about
     * 667. Pain drops by max(0.05, 100/duration), which is 0.333 per second for 300.
     */
    private static void tickRecovery(class_3222 player, MedicalProfile profile) {
        float nutritionMultiplier = profile.conditions().containsKey(MedicalCondition.MALNUTRITION)
                ? 0.45F : 1.0F;
        for (InjuryInstance injury : new ArrayList<>(profile.allInjuries())) {
            if (!injury.treated()) {
                continue;
            }
            int duration = switch (injury.severity()) {
                case MINOR -> GaldeLixConfig.server.medical.minorRecoverySeconds;
                case MODERATE -> GaldeLixConfig.server.medical.moderateRecoverySeconds;
                case LETHAL -> GaldeLixConfig.server.medical.lethalRecoverySeconds;
            };
            injury.setRecoveryProgress(injury.recoveryProgress()
                    + nutritionMultiplier / Math.max(1, duration));
            injury.reducePain(Math.max(0.05F, 100.0F / Math.max(1, duration)));
        }
        profile.removeRecoveredInjuries();
    }

    private static void recompute(class_3222 player, boolean immediateEffects) {
        MedicalProfile profile = PlayerMedicalData.get(player);
        boolean moving = player.method_18798().method_37268() > 0.0025;
        float pain = profile.totalPain(moving);
        float injuryPenalty = 0.0F;
        boolean activeInjuries = false;

        // A treated dismemberment costs a fixed 4 forever. Other treated injuries scale by the
        // progress still to go: a treated LETHAL at 0.25 progress costs 6 × 0.75 = 4.5. Untreated
        // injuries cost 2, 7 or 15.
        boolean criticalInjury = false;
        for (InjuryInstance injury : profile.allInjuries()) {
            if (injury.treated()) {
                if (injury.type() == InjuryType.DISMEMBERMENT) {
                    activeInjuries = true;
                    injuryPenalty += 4.0F;
                } else if (injury.recoveryProgress() < 1.0F) {
                    activeInjuries = true;
                    injuryPenalty += switch (injury.severity()) {
                        case MINOR -> 1.0F;
                        case MODERATE -> 3.0F;
                        case LETHAL -> 6.0F;
                    } * (1.0F - injury.recoveryProgress());
                }
                continue;
            }
            activeInjuries = true;
            injuryPenalty += switch (injury.severity()) {
                case MINOR -> 2.0F;
                case MODERATE -> 7.0F;
                case LETHAL -> 15.0F;
            };
            criticalInjury |= injury.critical() && !injury.stabilized();
        }

        // Condition severities are summed and weighted by 0.08; a FATIGUE condition at 70, for
        // example, costs 5.6.
        float conditionPenalty = (float) profile.conditions().values().stream()
                .reduce(0.0F, Float::sum) * 0.08F;
        // Example: blood 80, pain 40, one untreated MODERATE, and food poisoning at 55 give 100 −
        // 13.6 − 9.6 − 7 − 4.4 = 65.4.
        float calculatedStability = 100.0F
                - (100.0F - profile.bloodLevel()) * 0.68F
                - pain * 0.24F
                - injuryPenalty
                - conditionPenalty;
        // What a treatment, a revive or an admin set beside the body's own stability holds, fading a point per update.
        float shift = profile.medicalStability() - profile.calculatedStability();
        // The shift is read before the calculated value is overwritten. Example: old calculated
        // 40, medical 55, new calculated 42 gives a shift of 15 and a new medical stability of 42
        // + 14 = 56.
        profile.setCalculatedStability(calculatedStability);
        profile.setMedicalStability(profile.calculatedStability()
                + Math.signum(shift) * Math.max(0.0F, Math.abs(shift) - 1.0F));

        // The first matching rung wins, so low blood makes a player UNCONSCIOUS even if an injury
        // is also critical.
        MedicalState next;
        if (!player.method_5805()) {
            next = MedicalState.DEAD;
        } else if (profile.bloodLevel() <= GaldeLixConfig.server.medical.bloodUnconsciousThreshold
                || profile.medicalStability() <= GaldeLixConfig.server.medical.unconsciousStabilityThreshold) {
            next = MedicalState.UNCONSCIOUS;
        } else if (criticalInjury
                || profile.bloodLevel() <= GaldeLixConfig.server.medical.bloodCriticalThreshold
                || profile.medicalStability() <= GaldeLixConfig.server.medical.criticalStabilityThreshold) {
            next = MedicalState.CRITICAL;
        } else if (profile.medicalStability() < 62.0F) {
            next = MedicalState.UNSTABLE;
        } else if (activeInjuries || !profile.conditions().isEmpty()) {
            next = MedicalState.INJURED;
        } else {
            next = MedicalState.HEALTHY;
        }

        profile.setState(next);
        if (immediateEffects) {
            applySymptoms(player, profile);
        }
    }

    /**
     * Effects are rebuilt on every call. Since tickPlayer calls this once per second, they persist
     * only while the state lasts. HEALTHY skips all of them.
     */
    private static void applySymptoms(class_3222 player, MedicalProfile profile) {
        if (profile.state() == MedicalState.HEALTHY) {
            return;
        }

        // The weakness level is 1 below the severe blood threshold, and CRITICAL or UNCONSCIOUS
        // raise it to 2.
        int weakness = profile.bloodLevel()
                < GaldeLixConfig.server.medical.bloodSevereThreshold ? 1 : 0;
        if (profile.state() == MedicalState.CRITICAL || profile.state() == MedicalState.UNCONSCIOUS) {
            weakness = 2;
        }
        player.method_6092(new class_1293(
                class_1294.field_5911, 45, weakness, true, false, false));

        boolean leftLegMissing = profile.body(BodyPart.LEFT_LEG).missing();
        boolean rightLegMissing = profile.body(BodyPart.RIGHT_LEG).missing();
        int missingLegs = (leftLegMissing ? 1 : 0) + (rightLegMissing ? 1 : 0);
        boolean legImpairment = profile.body(BodyPart.LEFT_LEG).pain(true) >= 35.0F
                || profile.body(BodyPart.RIGHT_LEG).pain(true) >= 35.0F
                || leftLegMissing || rightLegMissing;
        if (legImpairment) {
            // Two missing legs give 3 and one gives 1. With both legs present but one in pain (at
            // least 35), CRITICAL gives 2 and anything else gives 0.
            int slowAmplifier = missingLegs >= 2 ? 3
                    : missingLegs == 1 ? 1
                    : profile.state() == MedicalState.CRITICAL ? 2 : 0;
            player.method_6092(new class_1293(
                    class_1294.field_5909, 45, slowAmplifier, true, false, false));
            player.method_5728(false);
        }

        int missingArms = (profile.body(BodyPart.LEFT_ARM).missing() ? 1 : 0)
                + (profile.body(BodyPart.RIGHT_ARM).missing() ? 1 : 0);
        boolean armImpairment = profile.body(BodyPart.LEFT_ARM).pain(false) >= 35.0F
                || profile.body(BodyPart.RIGHT_ARM).pain(false) >= 35.0F
                || profile.body(BodyPart.LEFT_ARM).missing()
                || profile.body(BodyPart.RIGHT_ARM).missing();
        if (armImpairment) {
            // Arms use the same scale as legs, with no CRITICAL-based case.
            player.method_6092(new class_1293(class_1294.field_5901, 45,
                    missingArms >= 2 ? 3 : missingArms == 1 ? 1 : 0, true, false, false));
        }

        boolean concussion = profile.body(BodyPart.HEAD).injuries().stream()
                .anyMatch(injury -> !injury.treated() && injury.type() == InjuryType.CONCUSSION);
        if (profile.conditions().containsKey(MedicalCondition.FOOD_POISONING)) {
            player.method_6092(new class_1293(class_1294.field_5916, 80, 0, true, false, false));
        }
        // Concussion causes short recurring bursts of nausea.
        if (concussion && (player.method_5682().method_3780() % 160) < 20) {
            player.method_6092(new class_1293(class_1294.field_5919, 25, 0, true, false, false));
        }
        // The unconscious lock is also applied every tick in tickServer; here it comes with an
        // extra effect.
        if (profile.state() == MedicalState.UNCONSCIOUS) {
            keepUnconscious(player);
            player.method_6092(new class_1293(
                    class_1294.field_5919, 45, 0, true, false, false));
        }
    }

    // Stops sprinting, item use and horizontal movement; only falling is allowed.
    private static void keepUnconscious(class_3222 player) {
        player.method_5728(false);
        player.method_6021();
        // Math.min keeps any downward vertical velocity and drops upward velocity to zero.
        player.method_18800(0.0D, Math.min(0.0D, player.method_18798().field_1351), 0.0D);
        player.field_6037 = true;
    }

    /**
     * While disabled the patient receives disabledPatient instead of real data.
     */
    private static void sendPatientSnapshot(class_3222 patient) {
        ServerPlayNetworking.send(patient, new MedicalPatientSyncPacket(
                isSystemEnabled() ? MedicalSnapshots.patient(patient) : MedicalSnapshots.disabledPatient()));
    }

    /**
     * The caller guarantees a non-empty list. The strongest injury scores pain + external × 28 +
     * internal × 34: pain 30 with external 0.5 scores 44.
     */
    private static void sendTraumaEvent(class_3222 patient, class_1282 source,
                                        List<InjuryInstance> generated) {
        InjuryInstance strongest = generated.stream()
                .max(Comparator.comparingDouble(injury -> injury.pain()
                        + injury.externalBleedingRate() * 28.0F
                        + injury.internalBleedingRate() * 34.0F))
                .orElse(generated.getFirst());
        // Intensity is the largest of pain/100, total external bleeding/1.1 and internal/0.8,
        // clamped to 0.18–1. Pain 30 and external 0.55 give max(0.3, 0.5) = 0.5.
        float externalBlood = (float) generated.stream()
                .mapToDouble(InjuryInstance::externalBleedingRate).sum();
        float intensity = class_3532.method_15363(Math.max(strongest.pain() / 100.0F,
                Math.max(externalBlood / 1.1F, strongest.internalBleedingRate() / 0.8F)),
                0.18F, 1.0F);
        float direction = 0.0F;
        class_243 sourcePosition = source.method_5510();
        // Without a source position the direction stays 0. Otherwise the yaw toward the source is
        // taken relative to patient.method_36454() and passed through method_15393; a source
        // straight along +Z gives a source yaw of 0.
        if (sourcePosition != null) {
            double deltaX = sourcePosition.field_1352 - patient.method_23317();
            double deltaZ = sourcePosition.field_1350 - patient.method_23321();
            float sourceYaw = (float) Math.toDegrees(Math.atan2(-deltaX, deltaZ));
            direction = class_3532.method_15393(sourceYaw - patient.method_36454());
        }
        ServerPlayNetworking.send(patient, new MedicalTraumaPacket(
                strongest.cause().id(),
                strongest.bodyPart().id(),
                intensity,
                externalBlood,
                direction));
    }

    /**
     * put returns the previous cached mask; unless forced, the packet goes out only when the mask
     * changed. The HashSet keeps the player from receiving it twice if the tracking list already
     * includes them.
     */
    private static void syncLimbState(class_3222 player, boolean force) {
        int mask = isSystemEnabled() ? MedicalLimbEffects.mask(PlayerMedicalData.get(player)) : 0;
        Integer previous = LAST_LIMB_MASKS.put(player.method_5667(), mask);
        if (!force && previous != null && previous == mask) {
            return;
        }

        Set<class_3222> viewers = new HashSet<>(PlayerLookup.tracking(player));
        viewers.add(player);
        MedicalLimbSyncPacket packet = new MedicalLimbSyncPacket(player.method_5667(), mask);
        for (class_3222 viewer : viewers) {
            ServerPlayNetworking.send(viewer, packet);
        }
    }

    /**
     * Every online player is sent, including the viewer themselves, bypassing the dedupe cache.
     */
    private static void syncAllLimbStatesTo(class_3222 viewer) {
        MinecraftServer server = viewer.method_5682();
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            sendLimbState(viewer, player);
        }
    }

    /**
     * Same pattern as syncLimbState, except that differences under 0.001 count as unchanged.
     */
    private static void syncBleedingState(class_3222 player, boolean force) {
        float rate = isSystemEnabled() ? PlayerMedicalData.get(player).totalExternalBleedingRate() : 0.0F;
        Float previous = LAST_BLEEDING_RATES.put(player.method_5667(), rate);
        if (!force && previous != null && Math.abs(previous - rate) < 0.001F) {
            return;
        }

        Set<class_3222> viewers = new HashSet<>(PlayerLookup.tracking(player));
        viewers.add(player);
        MedicalBleedingSyncPacket packet = new MedicalBleedingSyncPacket(player.method_5667(), rate);
        for (class_3222 viewer : viewers) {
            ServerPlayNetworking.send(viewer, packet);
        }
    }

    private static void syncAllBleedingStatesTo(class_3222 viewer) {
        MinecraftServer server = viewer.method_5682();
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            sendBleedingState(viewer, player);
        }
    }

    /**
     * Sends current state directly without updating LAST_BLEEDING_RATES, so the next deduplicated
     * sync still compares against the last broadcast value.
     */
    private static void sendBleedingState(class_3222 viewer, class_3222 player) {
        ServerPlayNetworking.send(viewer, new MedicalBleedingSyncPacket(
                player.method_5667(),
                isSystemEnabled() ? PlayerMedicalData.get(player).totalExternalBleedingRate() : 0.0F));
    }

    private static void sendLimbState(class_3222 viewer, class_3222 player) {
        int mask = isSystemEnabled() ? MedicalLimbEffects.mask(PlayerMedicalData.get(player)) : 0;
        ServerPlayNetworking.send(viewer, new MedicalLimbSyncPacket(player.method_5667(), mask));
    }

    /**
     * Each session on this patient whose medic is online and passes the silent check gets a fresh
     * snapshot. Medics failing the check keep their session but receive nothing.
     */
    private static void syncSessionsViewing(class_3222 patient, boolean openScreen) {
        MinecraftServer server = patient.method_5682();
        if (server == null) {
            return;
        }

        for (MedicalSession session : List.copyOf(SESSIONS_BY_MEDIC.values())) {
            if (!session.patientUuid().equals(patient.method_5667())) {
                continue;
            }
            class_3222 medic = server.method_3760().method_14602(session.medicUuid());
            if (medic == null || !validateMedicAndPatientSilently(medic, patient)) {
                continue;
            }
            ServerPlayNetworking.send(medic, new MedicalSnapshotPacket(
                    MedicalSnapshots.medic(session, patient), openScreen));
        }
    }

    /**
     * Unlike validateMedicAndPatient, this sends no messages and skips the kit, self-treatment and
     * method_31481 checks, so background pushes never spam the medic.
     */
    private static boolean validateMedicAndPatientSilently(class_3222 medic, class_3222 patient) {
        double range = GaldeLixConfig.server.medical.interactionRange;
        return isSystemEnabled()
                && MedicalPermissions.canTreat(medic)
                && patient.method_5805()
                && medic.method_37908() == patient.method_37908()
                && medic.method_5858(patient) <= range * range;
    }

    /**
     * A refused action still resends the medic's snapshot, so their screen shows the server's
     * current revision, steps and cooldowns.
     */
    private static void rejectAndRefresh(class_3222 medic, MedicalSession session,
                                         class_3222 patient, String translationKey) {
        reject(medic, translationKey);
        ServerPlayNetworking.send(medic, new MedicalSnapshotPacket(
                MedicalSnapshots.medic(session, patient), false));
    }

    private static void reject(class_3222 medic, String translationKey) {
        if (medic != null) {
            medic.method_7353(class_2561.method_43471(translationKey), true);
        }
    }

    /**
     * Matches the UUID in either role, so a session ends when either side leaves.
     */
    private static void removeSessionsFor(UUID playerUuid) {
        SESSIONS_BY_MEDIC.entrySet().removeIf(entry ->
                entry.getKey().equals(playerUuid)
                        || entry.getValue().patientUuid().equals(playerUuid));
    }

    /**
     * Resets all session and sync caches, then recomputes and force-syncs every online player so
     * clients leave the disabled view at once.
     */
    public static void activateSystem(MinecraftServer server) {
        if (server == null) {
            return;
        }
        unlockedServer = server;
        SESSIONS_BY_MEDIC.clear();
        LAST_LIMB_MASKS.clear();
        LAST_BLEEDING_RATES.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            recompute(player, true);
            sendPatientSnapshot(player);
            syncLimbState(player, true);
            syncBleedingState(player, true);
            server.method_3734().method_9241(player);
        }
    }

    /**
     * Only the single untreated injury with the highest external bleeding is stabilized; internal
     * bleeds are left as they are. Blood is raised to at least 20 and stability to at least 36.
     */
    public static void onEmergencyRevive(class_3222 patient) {
        if (!isSystemEnabled()) {
            return;
        }
        MedicalProfile profile = PlayerMedicalData.get(patient);
        profile.allInjuries().stream()
                .filter(injury -> !injury.treated() && injury.externalBleedingRate() > 0.0F)
                .max(Comparator.comparingDouble(InjuryInstance::externalBleedingRate))
                .ifPresent(injury -> {
                    injury.setStabilized(true);
                    injury.setCritical(false);
                    injury.setCriticalDeadlineEpochMs(0L);
                });
        profile.setBloodLevel(Math.max(profile.bloodLevel(), 20.0F));
        profile.setMedicalStability(Math.max(profile.medicalStability(), 36.0F));
        profile.touch();
        recompute(patient, true);
        sendPatientSnapshot(patient);
    }

    public static InjuryInstance addAdminInjury(class_3222 player, BodyPart part,
                                                InjuryType type, InjurySeverity severity) {
        GaldeLixConfig.MedicalConfig config = GaldeLixConfig.server.medical;
        // Bleeding rates come from config by type; GUNSHOT_WOUND is the only type with both
        // external and internal rates.
        float external = switch (type) {
            case LACERATION -> (float) config.lacerationBleedingPerSecond;
            case GUNSHOT_WOUND -> (float) config.gunshotExternalBleedingPerSecond;
            case DISMEMBERMENT -> (float) config.dismembermentBleedingPerSecond;
            default -> 0.0F;
        };
        float internal = switch (type) {
            case GUNSHOT_WOUND -> (float) config.gunshotInternalBleedingPerSecond;
            case INTERNAL_BLEEDING -> (float) config.internalBleedingPerSecond;
            default -> 0.0F;
        };
        DamageCause cause = DamageCause.OTHER;
        float basePain = switch (severity) {
            case MINOR -> 25.0F;
            case MODERATE -> 55.0F;
            case LETHAL -> 85.0F;
        };
        // Pain is fixed by severity (25, 55 or 85). Only LETHAL gets a critical deadline, so an
        // admin LETHAL injury kills after criticalTimerSeconds unless stabilized or treated.
        InjuryInstance injury = new InjuryInstance(
                type, severity, part, cause, basePain, external, internal,
                type == InjuryType.GUNSHOT_WOUND,
                severity == InjurySeverity.LETHAL
                        ? System.currentTimeMillis() + config.criticalTimerSeconds * 1000L
                        : 0L);
        // Returns addInjury's result, not necessarily the constructed instance.
        InjuryInstance added = PlayerMedicalData.get(player).addInjury(injury);
        recompute(player, true);
        sendPatientSnapshot(player);
        syncSessionsViewing(player, false);
        return added;
    }

    /**
     * No recompute happens here, so the state updates at the next once-per-second tick. Limb and
     * bleeding changes reach clients through tickServer's per-tick dedupe sync.
     */
    public static void clearAdmin(class_3222 player) {
        PlayerMedicalData.get(player).clear();
        sendPatientSnapshot(player);
        syncSessionsViewing(player, false);
    }

    public static void setAdminBlood(class_3222 player, float value) {
        PlayerMedicalData.get(player).setBloodLevel(value);
        recompute(player, true);
        sendPatientSnapshot(player);
        syncSessionsViewing(player, false);
    }

    /**
     * Knocking out sets stability to 0 and the state directly, without recompute. Later updates
     * fade it back: with the calculated value steady at 70, medical stability reads 1, 2, 3 on
     * successive updates, so the player wakes once it passes the unconscious threshold. Waking
     * raises stability to at least 45 and blood to at least 35, then recomputes.
     */
    public static void setAdminUnconscious(class_3222 player, boolean unconscious) {
        MedicalProfile profile = PlayerMedicalData.get(player);
        if (unconscious) {
            profile.setMedicalStability(0.0F);
            profile.setState(MedicalState.UNCONSCIOUS);
        } else {
            profile.setMedicalStability(Math.max(45.0F, profile.medicalStability()));
            profile.setBloodLevel(Math.max(35.0F, profile.bloodLevel()));
            recompute(player, true);
        }
        profile.touch();
        sendPatientSnapshot(player);
        syncSessionsViewing(player, false);
    }
}
