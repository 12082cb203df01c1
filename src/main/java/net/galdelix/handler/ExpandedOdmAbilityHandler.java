/*
 * Runs the server-side logic for expanded ODM gear abilities used by non-shifter players. Active
 * abilities arrive through use. Passive effects hook into blade wear, incoming damage, gas
 * spending and titan kills, and timed effects are advanced by tick. Per-player state lives in
 * static maps keyed by player UUID, mostly as the tick at which a cooldown ends or a window
 * closes, and these are compared against the current tick. Active abilities follow one pattern:
 * check target, blades and gear, spend gas through consumeAbilityGas, change velocity through
 * applyImpulse, which also sends the impulse in a dash packet, and report through
 * NonShifterAbilityHandler.start. beginAbility and finishCooldown let callers shorten cooldowns
 * while a relentless hunt window is open, and clear drops every entry for one player.
 */
package net.galdelix.handler;

import daot.BladeItem;
import daot.DannysAot;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.SquadData;
import net.galdelix.network.ApprovedDashPacket;
import net.galdelix.network.NonShifterAbilityStatePacket;
import net.galdelix.network.OdmAbilityAnimationPacket;
import net.galdelix.network.TwinHookSlingshotPacket;
import net.galdelix.util.OdmGearAccess;
import net.galdelix.util.TitanUtil;

public final class ExpandedOdmAbilityHandler {
	/**
	 * Key in the blade's stored data compound that overrides the default maximum wear of 40 read
	 * by maximumWear.
	 */
	private static final String MAX_BLADE_WEAR_TAG = "SpringProgressionMaxBladeWear";
	/**
	 * Cooldowns and windows are counted in server ticks, so 20 * 6 is 120 ticks, or six seconds at
	 * 20 ticks per second.
	 */
	private static final int TEMPERED_EDGE_COOLDOWN = 20 * 6;
	private static final int UNBREAKABLE_COOLDOWN = 20 * 60;
	private static final int RELENTLESS_WINDOW = 20 * 4;
	private static final int PERFECT_RELEASE_COOLDOWN = 20 * 5;

	/**
	 * Tick at which tempered edge may fire again; a missing entry reads as 0 and so counts as
	 * ready.
	 */
	private static final Map<UUID, Integer> TEMPERED_READY = new HashMap<>();
	private static final Map<UUID, Integer> UNBREAKABLE_READY = new HashMap<>();
	/**
	 * Last tick of the corkscrew evade window; tryEvadeDamage accepts a hit while this value is at
	 * or after the current tick.
	 */
	private static final Map<UUID, Integer> EVADE_END = new HashMap<>();
	/**
	 * Tick until which the relentless hunt window stays open. While it is open, ability gas is
	 * free and the next beginAbility halves its cooldown.
	 */
	private static final Map<UUID, Integer> RELENTLESS_END = new HashMap<>();
	/**
	 * Players whose gas burst was started inside the relentless window; finishCooldown removes the
	 * mark and halves that cooldown.
	 */
	private static final Set<UUID> EMPOWERED_GAS_BURSTS = new HashSet<>();
	private static final Map<UUID, Integer> PERFECT_RELEASE_READY = new HashMap<>();
	/**
	 * Players who have spent their one last canister refill; tickLastCanisterReset re-arms it.
	 */
	private static final Set<UUID> LAST_CANISTER_USED = new HashSet<>();
	/**
	 * Hook state from the previous tick, which tickPerfectRelease uses to find the tick when the
	 * hooks are let go.
	 */
	private static final Map<UUID, Boolean> HAD_HOOK = new HashMap<>();
	/**
	 * A player holds at most one cyclone and one suppression field, because a new cast replaces
	 * the old entry.
	 */
	private static final Map<UUID, CycloneState> CYCLONES = new HashMap<>();
	private static final Map<UUID, SuppressionField> SUPPRESSION_FIELDS = new HashMap<>();

	private ExpandedOdmAbilityHandler() {
	}

	public static void register() {
	}

	/**
	 * Opens the window only for players who have both unlocked and assigned the ability. A second
	 * kill inside the window restarts it at the full four seconds.
	 */
	public static void onTitanKilled(class_3222 killer) {
		if (hasAssigned(killer, "relentless_hunt")) {
			int now = killer.method_5682().method_3780();
			RELENTLESS_END.put(killer.method_5667(), now + RELENTLESS_WINDOW);
			ServerPlayNetworking.send(killer,
					new NonShifterAbilityStatePacket("relentless_hunt", -1, RELENTLESS_WINDOW));
			message(killer, "message.galdelix.non_shifter.relentless_ready");
		}
	}

	/**
	 * Ability ids not listed fall through to the empty default and do nothing.
	 */
	public static void use(class_3222 player, NonShifterAbilityCatalog.Ability ability, int forwardInput,
	                       int strafeInput, int now) {
		switch (ability.id()) {
			case "combat_reload" -> combatReload(player, ability, now);
			case "suppression_flare" -> suppressionFlare(player, ability, now);
			case "gravity_sling" -> gravitySling(player, ability, now);
			case "tendon_cut" -> tendonCut(player, ability, now);
			case "cyclone_cut" -> cycloneCut(player, ability, now);
			case "wire_snare" -> wireSnare(player, ability, now);
			case "corkscrew_evade" -> corkscrewEvade(player, ability, strafeInput, now);
			case "rally_flare" -> rallyFlare(player, ability, now);
			case "shockwave_break" -> shockwaveBreak(player, ability, now);
			default -> {
			}
		}
	}

	/**
	 * Runs every timed effect once per call, then drops evade and relentless entries whose end
	 * tick has been reached.
	 */
	public static void tick(MinecraftServer server, int now) {
		tickCyclones(server, now);
		tickSuppressionFields(now);
		tickPerfectRelease(server, now);
		tickFormationDraft(server, now);
		tickLastCanisterReset(server);
		EVADE_END.entrySet().removeIf(entry -> entry.getValue() <= now);
		RELENTLESS_END.entrySet().removeIf(entry -> entry.getValue() <= now);
	}

	/**
	 * Removes the player from all ten per-player maps and sets. This ends any running cyclone or
	 * suppression field and resets every cooldown and window.
	 */
	public static void clear(UUID playerUuid) {
		TEMPERED_READY.remove(playerUuid);
		UNBREAKABLE_READY.remove(playerUuid);
		EVADE_END.remove(playerUuid);
		RELENTLESS_END.remove(playerUuid);
		EMPOWERED_GAS_BURSTS.remove(playerUuid);
		PERFECT_RELEASE_READY.remove(playerUuid);
		LAST_CANISTER_USED.remove(playerUuid);
		HAD_HOOK.remove(playerUuid);
		CYCLONES.remove(playerUuid);
		SUPPRESSION_FIELDS.remove(playerUuid);
	}

	/**
	 * Returns true to cancel one wear event. Unbreakable resolve is checked first, and only when
	 * this hit would bring wear to the maximum: wear 38 plus 2 against a maximum of 40 qualifies.
	 * It then cancels the hit and starts a 60-second cooldown. Otherwise tempered edge cancels any
	 * positive wear once every 120 ticks. Non-players and non-positive amounts are never
	 * cancelled.
	 */
	public static boolean shouldCancelBladeWear(class_1799 blade, int amount, class_1309 user) {
		if (!(user instanceof class_3222 player) || amount <= 0)
			return false;
		int now = player.method_5682().method_3780();
		UUID uuid = player.method_5667();
		int maximumWear = maximumWear(blade);
		int currentWear = BladeItem.getBladeDamage(blade);
		// If both passives qualify, only unbreakable resolve fires, so the tempered edge cooldown
		// is left untouched.
		if (hasAssigned(player, "unbreakable_resolve") && currentWear + amount >= maximumWear &&
				UNBREAKABLE_READY.getOrDefault(uuid, 0) <= now) {
			UNBREAKABLE_READY.put(uuid, now + UNBREAKABLE_COOLDOWN);
			ServerPlayNetworking.send(player,
					new NonShifterAbilityStatePacket("unbreakable_resolve", UNBREAKABLE_COOLDOWN, 20));
			player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15150,
					class_3419.field_15248, 1.0f, 0.7f);
			player.method_51469().method_14199(class_2398.field_11205,
					player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 18, 0.4, 0.6, 0.4, 0.1);
			message(player, "message.galdelix.non_shifter.unbreakable_saved");
			return true;
		}
		if (hasAssigned(player, "tempered_edge") && TEMPERED_READY.getOrDefault(uuid, 0) <= now) {
			TEMPERED_READY.put(uuid, now + TEMPERED_EDGE_COOLDOWN);
			ServerPlayNetworking.send(player,
					new NonShifterAbilityStatePacket("tempered_edge", TEMPERED_EDGE_COOLDOWN, 12));
			player.method_51469().method_14199(class_2398.field_11208,
					player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 8, 0.25, 0.4, 0.25, 0.03);
			return true;
		}
		return false;
	}

	/**
	 * A titan hit is absorbed only while the window opened by corkscrewEvade is still running.
	 * Absorbing a hit removes the window, so a second hit in the same window lands.
	 */
	public static boolean tryEvadeDamage(class_3222 player, class_1282 source) {
		int now = player.method_5682().method_3780();
		if (EVADE_END.getOrDefault(player.method_5667(), 0) < now || !isTitanMelee(source))
			return false;
		EVADE_END.remove(player.method_5667());
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("corkscrew_evade", -1, 0));
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14706,
				class_3419.field_15248, 0.7f, 1.7f);
		return true;
	}

	/**
	 * Returns whether the ability may go ahead. A non-positive cost, the player's field_7477
	 * abilities flag or an open relentless window makes the cast free. Otherwise gas is taken from
	 * the gear, and if that fails the one-time last canister refill is tried.
	 */
	public static boolean consumeAbilityGas(class_3222 player, class_1799 gear, int amount) {
		if (amount <= 0 || player.method_31549().field_7477)
			return true;
		if (RELENTLESS_END.getOrDefault(player.method_5667(), 0) > player.method_5682().method_3780())
			return true;
		if (DannysAot.gearHasGas(gear, player) && OdmGearAccess.consumeGas(gear, amount, player))
			return true;
		return tryLastCanister(player, gear, amount);
	}

	/**
	 * Counterpart of consumeAbilityGas that spends nothing; an unused last canister counts as
	 * enough gas for any cost.
	 */
	public static boolean canAffordAbilityGas(class_3222 player, class_1799 gear, int amount) {
		return player.method_31549().field_7477 || amount <= 0 ||
				RELENTLESS_END.getOrDefault(player.method_5667(), 0) > player.method_5682().method_3780() ||
				DannysAot.getGasFromGear(gear) >= amount ||
				(hasAssigned(player, "last_canister") && !LAST_CANISTER_USED.contains(player.method_5667()));
	}

	/**
	 * Refills the gear to a reserve and then spends the cost from it. The reserve is the larger of
	 * the cost and a tenth of capacity, with a floor of 1. With capacity 200 and cost 30 the tank
	 * is set to 30; with cost 5 it is set to 20. The marker is set before spending, so the refill
	 * is used up even if consumeGas then fails.
	 */
	public static boolean tryLastCanister(class_1657 owner, class_1799 gear, int amount) {
		if (!(owner instanceof class_3222 player) || !hasAssigned(player, "last_canister") ||
				LAST_CANISTER_USED.contains(player.method_5667()))
			return false;
		// The floor of 1 keeps the reserve positive when capacity reads as 0.
		int maximum = Math.max(1, DannysAot.getMaxGasForGear(gear));
		int reserve = Math.max(amount, Math.max(1, maximum / 10));
		OdmGearAccess.setGas(player, gear, reserve);
		LAST_CANISTER_USED.add(player.method_5667());
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("last_canister", -1, 30));
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14978, class_3419.field_15248, 1f, 1.5f);
		message(player, "message.galdelix.non_shifter.last_canister_triggered");
		return amount <= 0 || OdmGearAccess.consumeGas(gear, amount, player);
	}

	/**
	 * Called when an ability starts, with its normal cooldown. Inside an open relentless window,
	 * any ability except relentless hunt closes the window and gets half the cooldown, at least 1:
	 * 100 becomes 50, and 1 stays 1. A gas burst is also marked so that finishCooldown halves its
	 * cooldown too.
	 */
	public static int beginAbility(class_3222 player, String abilityId, int cooldownTicks, int now) {
		Integer end = RELENTLESS_END.get(player.method_5667());
		if (end != null && end > now && !abilityId.equals("relentless_hunt")) {
			RELENTLESS_END.remove(player.method_5667());
			if (abilityId.equals("gas_burst"))
				EMPOWERED_GAS_BURSTS.add(player.method_5667());
			ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("relentless_hunt", -1, 0));
			return Math.max(1, cooldownTicks / 2);
		}
		return cooldownTicks;
	}

	/**
	 * Set removal returns true only when the mark was present, so the halving applies once per
	 * empowered burst and clears the mark.
	 */
	public static int finishCooldown(class_3222 player, String abilityId, int cooldownTicks) {
		return abilityId.equals("gas_burst") && EMPOWERED_GAS_BURSTS.remove(player.method_5667()) ?
				Math.max(1, cooldownTicks / 2) : cooldownTicks;
	}

	/**
	 * Needs the player off the ground and at least one empty hand blade. Each reload spends one
	 * spare blade component.
	 */
	private static void combatReload(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		if (player.method_24828()) {
			message(player, "message.galdelix.non_shifter.requires_airborne");
			return;
		}
		int needed = 0;
		if (BladeItem.getBladeState(player.method_6047()) == BladeItem.BladeState.EMPTY)
			needed++;
		if (BladeItem.getBladeState(player.method_6079()) == BladeItem.BladeState.EMPTY)
			needed++;
		if (needed == 0) {
			message(player, "message.galdelix.non_shifter.blades_already_loaded");
			return;
		}
		int available = countComponents(player);
		if (available == 0) {
			message(player, "message.galdelix.non_shifter.no_spare_blades");
			return;
		}
		int loaded = 0;
		// The first component fills the main hand if it is empty, otherwise the off hand.
		if (needed > 0 && consumeComponent(player)) {
			if (BladeItem.getBladeState(player.method_6047()) == BladeItem.BladeState.EMPTY) {
				BladeItem.reloadBlade(player.method_6047());
				loaded++;
			} else if (BladeItem.getBladeState(player.method_6079()) == BladeItem.BladeState.EMPTY) {
				BladeItem.reloadBlade(player.method_6079());
				loaded++;
			}
		}
		// needed is 2 only when both hands were empty, and the main hand was filled just above, so
		// the second component goes to the off hand.
		if (needed > 1 && consumeComponent(player)) {
			BladeItem.reloadBlade(player.method_6079());
			loaded++;
		}
		// Skips the ability start, the animation and the sound when no blade was reloaded.
		if (loaded <= 0)
			return;
		NonShifterAbilityHandler.start(player, ability, now, 8);
		OdmAbilityAnimationPacket.send(player, "hand_cut");
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14862.comp_349(),
				class_3419.field_15248, 0.9f, 1.45f);
	}

	/**
	 * The field is placed even when the aim hits nothing, as described at the raycast below.
	 */
	private static void suppressionFlare(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		// Casts up to 48 blocks without fluids. On a miss the field is placed 32 blocks ahead of
		// the eyes instead.
		class_239 hit = player.method_5745(48.0, 0.0f, false);
		class_243 position = hit.method_17783() == class_239.class_240.field_1333 ? player.method_33571()
				.method_1019(player.method_5720().method_1021(32.0)) : hit.method_17784();
		// The field lasts 200 ticks and is advanced by tickSuppressionFields.
		SUPPRESSION_FIELDS.put(player.method_5667(), new SuppressionField(player.method_51469(),
				position, now + 200));
		NonShifterAbilityHandler.start(player, ability, now, 10);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14702,
				class_3419.field_15248, 1f, 0.85f);
	}

	/**
	 * Requires an anchored hook. Forward speed grows with falling speed, and rising players get no
	 * bonus. At a downward speed of 1.0, fallEnergy is 1.0 and the target velocity is 2.55 along
	 * the horizontal look, plus 0.55 toward the average anchor and 0.55 up. fallEnergy is capped
	 * at 2, which gives at most 3.2 forward.
	 */
	private static void gravitySling(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
		if (snapshot == null || snapshot.averageAnchor() == null) {
			message(player, "message.galdelix.non_shifter.requires_hook");
			return;
		}
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		class_243 anchorDirection = snapshot.averageAnchor().method_1020(player.method_19538()).method_1029();
		class_243 forward = horizontalLook(player);
		double fallEnergy = Math.clamp(-player.method_18798().field_1351, 0.0, 2.0);
		class_243 desired = forward.method_1021(1.9 + fallEnergy * 0.65).method_1019(anchorDirection.method_1021(0.55)).method_1031(0, 0.55, 0);
		// Replaces the current velocity with the target rather than adding to it; see
		// applyControlledVelocity.
		applyControlledVelocity(player, gear, desired);
		ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(0));
		OdmAbilityAnimationPacket.send(player, "odm_impulse");
		NonShifterAbilityHandler.start(player, ability, now, 8);
		gasBurstParticles(player);
	}

	private static void tendonCut(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		// Targets the nearest living entity whose class name ends in "LegEntity", within 36 blocks
		// and roughly in view.
		class_1309 leg = findAimedPart(player, "LegEntity", 36, 0.2);
		if (leg == null) {
			message(player, "message.galdelix.non_shifter.no_titan_leg");
			return;
		}
		Gear gear = findGear(player);
		// Gas is spent only after the blade and gear checks pass, because the condition
		// short-circuits. The message below checks in the same order.
		if (!hasLoadedBlade(player) || gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, !hasLoadedBlade(player) ? "message.galdelix.non_shifter.requires_blade" :
					gear == null ? "message.galdelix.non_shifter.requires_gear" :
							"message.galdelix.non_shifter.no_gas");
			return;
		}
		// Wears the loaded blade by 2 and deals 9 damage to the leg. It then gives the owning
		// titan a five-second effect and, if the titan is a mob, stops its pathing.
		BladeItem.damageBladeByAmount(loadedBlade(player), 2, player);
		leg.method_5643(player.method_48923().method_48802(player), 9);
		class_1297 titan = resolveTitan(leg);
		if (titan instanceof class_1309 living) {
			living.method_6092(new class_1293(class_1294.field_5909, 100, 5, false, true, true));
		}
		if (titan instanceof class_1308 mob)
			mob.method_5942().method_6340();
		// Drives the player toward the centre of the leg's box at speed 1.35, with a small lift.
		class_243 toward = leg.method_5829().method_1005().method_1020(player.method_19538()).method_1029();
		applyControlledVelocity(player, gear, toward.method_1021(1.35).method_1031(0, 0.15, 0));
		NonShifterAbilityHandler.start(player, ability, now, 8);
		playSlash(player, "spin_slash_down");
	}

	/**
	 * Takes the nearest aimed titan within 42 blocks, requires both blades and wears each one by
	 * 3. The orbit starts at the player's current bearing around the titan. The horizontal
	 * distance is clamped to 3.5–8 blocks, so a player 12 blocks away orbits at 8. The cyclone
	 * runs for 24 ticks in tickCyclones.
	 */
	private static void cycloneCut(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		class_1297 titan = findAimedTitan(player, 42, 0.15);
		if (titan == null) {
			message(player, "message.galdelix.non_shifter.no_target");
			return;
		}
		Gear gear = findGear(player);
		if (loadedBladeCount(player) < 2 || gear == null ||
				!consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, loadedBladeCount(player) < 2 ? "message.galdelix.non_shifter.requires_two_blades" :
					gear == null ? "message.galdelix.non_shifter.requires_gear" :
							"message.galdelix.non_shifter.no_gas");
			return;
		}
		BladeItem.damageBladeByAmount(player.method_6047(), 3, player);
		BladeItem.damageBladeByAmount(player.method_6079(), 3, player);
		class_243 offset = player.method_19538().method_1020(titan.method_19538());
		// atan2 of z over x matches the cos and sin used in tickCyclones, so progress 0 puts the
		// orbit point at the player's current bearing.
		double angle = Math.atan2(offset.field_1350, offset.field_1352);
		double radius = Math.clamp(Math.sqrt(offset.field_1352 * offset.field_1352 + offset.field_1350 * offset.field_1350), 3.5, 8.0);
		// hits starts empty for each cast, so each limb can be slashed once per cyclone.
		CYCLONES.put(player.method_5667(), new CycloneState(titan.method_5667(), now, now + 24,
				angle, radius, new HashSet<>()));
		NonShifterAbilityHandler.start(player, ability, now, 24);
		playSlash(player, "spin_slash_right");
	}

	private static void wireSnare(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		// Parts are resolved to their owning titan by findAimedTitan. The snare applies only to a
		// living titan, giving two five-second effects and stopping its pathing if it is a mob.
		class_1297 titan = findAimedTitan(player, 40, 0.2);
		if (!(titan instanceof class_1309 living)) {
			message(player, "message.galdelix.non_shifter.no_target");
			return;
		}
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		living.method_6092(new class_1293(class_1294.field_5909, 100, 6, false, true, true));
		living.method_6092(new class_1293(class_1294.field_5911, 100, 1, false, true, true));
		if (living instanceof class_1308 mob)
			mob.method_5942().method_6340();
		ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(30));
		NonShifterAbilityHandler.start(player, ability, now, 20);
		player.method_51469().method_14199(class_2398.field_29644, living.method_23317(),
				living.method_23318() + living.method_17682() * 0.45, living.method_23321(), 30,
				living.method_17681() * 0.5, 1.0, living.method_17681() * 0.5, 0.08);
	}

	private static void corkscrewEvade(class_3222 player, NonShifterAbilityCatalog.Ability ability, int strafeInput,
	                                   int now) {
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		class_243 look = horizontalLook(player);
		// right is the horizontal look turned 90 degrees, so a look of (0, 0, 1) gives (-1, 0, 0).
		// The impulse is 1.45 along it times side, plus 0.22 up.
		class_243 right = new class_243(-look.field_1350, 0, look.field_1352);
		// Without strafe input the roll direction alternates by tick
		double side = strafeInput == 0 ? (now % 2 == 0 ? 1 : -1) : Math.signum(strafeInput);
		applyImpulse(player, gear, right.method_1021(side * 1.45).method_1031(0, 0.22, 0));
		// A titan hit within the next 8 ticks can be absorbed by tryEvadeDamage.
		EVADE_END.put(player.method_5667(), now + 8);
		NonShifterAbilityHandler.start(player, ability, now, 8);
		OdmAbilityAnimationPacket.send(player,
				side > 0 ? "odm_flip_right" : "odm_flip_left");
		gasBurstParticles(player);
	}

	private static void rallyFlare(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		int affected = 0;
		// Buffs the caster and each ally in the same level whose squared distance is at most 576,
		// a 24-block radius. Each gets three effects for 200 ticks. The reported count includes
		// the caster.
		for (class_3222 teammate : player.method_51469().method_18456()) {
			if (teammate.method_5858(player) <= 576 && (teammate == player || sameTeam(player, teammate))) {
				teammate.method_6092(new class_1293(class_1294.field_5904, 200, 1, false, true, true));
				teammate.method_6092(new class_1293(class_1294.field_5907, 200, 0, false, true, true));
				teammate.method_6092(new class_1293(class_1294.field_5906, 200, 0, false, false, true));
				affected++;
			}
		}
		NonShifterAbilityHandler.start(player, ability, now, 20);
		player.method_51469().method_14199(class_2398.field_11248, player.method_23317(),
				player.method_23318() + 2, player.method_23321(), 45, 4, 2, 4, 0.15);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14917,
				class_3419.field_15248, 1.2f, 1.15f);
		player.method_7353(class_2561.method_43469("message.galdelix.non_shifter.rally_affected", affected), true);
	}

	private static void shockwaveBreak(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		// Requires at least two attached hooks.
		OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
		if (snapshot == null || snapshot.count() < 2) {
			message(player, "message.galdelix.non_shifter.requires_two_hooks");
			return;
		}
		Gear gear = findGear(player);
		if (gear == null || !consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, gear == null ? "message.galdelix.non_shifter.requires_gear" :
					"message.galdelix.non_shifter.no_gas");
			return;
		}
		// Within 9 blocks, each distinct titan gets a strong four-second effect and stops pathing,
		// even if several of its parts are in range. Other living non-titans, except allied
		// players, are knocked back from the caster with strength 2.2.
		Set<UUID> affectedTitans = new HashSet<>();
		class_238 area = player.method_5829().method_1014(9);
		for (class_1309 target : player.method_37908().method_18467(class_1309.class, area)) {
			if (target == player || !target.method_5805())
				continue;
			class_1297 titan = resolveTitan(target);
			if (titan instanceof class_1309 living && affectedTitans.add(titan.method_5667())) {
				living.method_6092(new class_1293(class_1294.field_5909, 80, 8,
						false, true, true));
				if (living instanceof class_1308 mob)
					mob.method_5942().method_6340();
			} else if (titan == null && !(target instanceof class_3222 other && sameTeam(player, other))) {
				class_243 away = target.method_19538().method_1020(player.method_19538());
				// Knockback takes the reversed offset, which pushes the target away from the
				// player.
				target.method_6005(2.2, -away.field_1352, -away.field_1350);
			}
		}
		ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(0));
		applyImpulse(player, gear, new class_243(0, 0.9, 0));
		NonShifterAbilityHandler.start(player, ability, now, 16);
		player.method_51469().method_14199(class_2398.field_11236, player.method_23317(),
				player.method_23318() + 0.4, player.method_23321(), 12, 2, 0.4, 2, 0.08);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(),
				class_3419.field_15248, 1.1f, 0.9f);
	}

	private static void tickCyclones(MinecraftServer server, int now) {
		// Loops over a copy so that entries can be removed mid-loop. A cyclone ends when the
		// player goes offline, the titan is gone or dead, or the end tick is reached. An online
		// player then gets a 0.8 push away from the titan, or along the look if the titan is gone,
		// plus 0.3 up, and the finished state is sent.
		for (Map.Entry<UUID, CycloneState> entry : List.copyOf(CYCLONES.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			CycloneState state = entry.getValue();
			class_1297 titan = player == null ? null : findEntity(server, state.titan());
			if (player == null || titan == null || !titan.method_5805() || now >= state.endTick()) {
				CYCLONES.remove(entry.getKey());
				if (player != null) {
					class_243 away = titan == null ? horizontalLook(player) :
							player.method_19538().method_1020(titan.method_19538()).method_1029();
					applyImpulse(player, findGear(player), away.method_1021(0.8).method_1031(0, 0.3, 0));
					finishActive(player, "cyclone_cut");
				}
				continue;
			}
			// progress runs from 0 at the start tick to 23/24 on the last active tick of the
			// 24-tick span.
			double progress = (double) (now - state.startTick()) / (state.endTick() - state.startTick());
			// Two full orbits around the titan over the ability's duration
			double angle = state.startAngle() + progress * Math.PI * 4;
			// Height climbs from 30% to 75% of titan height, clamped between 2 and the full
			// height; for a 15-block titan it goes from 4.5 to about 11.25 blocks.
			double height = Math.clamp(titan.method_17682() * (0.3 + progress * 0.45),
					2.0, titan.method_17682());
			class_243 desiredPosition = titan.method_19538().method_1031(Math.cos(angle) * state.radius(),
					height, Math.sin(angle) * state.radius());
			// The whole offset to the orbit point is used as velocity, so the player is aimed to
			// reach the point within one tick.
			class_243 desiredVelocity = desiredPosition.method_1020(player.method_19538());
			applyControlledVelocity(player, findGear(player), desiredVelocity);
			// hits is this cyclone's own set, so each limb takes at most one 8-damage slash per
			// cast.
			slashNearbyLimbs(player, state.hits());
			if (now % 6 == 0)
				playSlash(player, progress < 0.5 ? "spin_slash_left" : "spin_slash_right");
		}
	}

	private static void tickSuppressionFields(int now) {
		// A field is checked for expiry every tick but pulses only every 10 ticks. Each pulse
		// shows particles and makes titan mobs with a body or part within 32 blocks drop their
		// target and path to the flare at speed 1.2. directed stops a titan with several parts
		// being redirected more than once per pulse.
		for (Map.Entry<UUID, SuppressionField> entry : List.copyOf(SUPPRESSION_FIELDS.entrySet())) {
			SuppressionField field = entry.getValue();
			if (field.endTick() <= now) {
				SUPPRESSION_FIELDS.remove(entry.getKey());
				continue;
			}
			if (now % 10 != 0)
				continue;
			field.level().method_14199(class_2398.field_11251, field.position().field_1352, field.position().field_1351 + 0.3,
					field.position().field_1350, 18, 1.0, 0.5, 1.0, 0.04);
			Set<UUID> directed = new HashSet<>();
			class_238 area = new class_238(field.position(), field.position()).method_1014(32);
			for (class_1309 candidate : field.level().method_18467(class_1309.class, area)) {
				class_1297 titan = resolveTitan(candidate);
				if (titan instanceof class_1308 mob && directed.add(titan.method_5667())) {
					mob.method_5980(null);
					mob.method_5942().method_6337(field.position().field_1352, field.position().field_1351,
							field.position().field_1350, 1.2);
				}
			}
		}
	}

	private static void tickPerfectRelease(MinecraftServer server, int now) {
		for (class_3222 player : server.method_3760().method_14571()) {
			boolean hooked = OdmHookSnapshotTracker.get(player) != null;
			boolean wasHooked = HAD_HOOK.getOrDefault(player.method_5667(), false);
			// HAD_HOOK is updated before the checks, so the boost fires only on the first tick
			// after the hooks go from attached to released. It also needs a speed of at least 1
			// and a finished 100-tick cooldown.
			HAD_HOOK.put(player.method_5667(), hooked);
			// Triggers on the tick the hooks are released while moving fast
			if (hooked || !wasHooked || !hasAssigned(player, "perfect_release") ||
					player.method_18798().method_1033() < 1 ||
					PERFECT_RELEASE_READY.getOrDefault(player.method_5667(), 0) > now)
				continue;
			PERFECT_RELEASE_READY.put(player.method_5667(), now + PERFECT_RELEASE_COOLDOWN);
			class_243 velocity = player.method_18798();
			// The new velocity is 1.12 times the old plus 0.12 up, so (1.5, 0, 0) becomes (1.68,
			// 0.12, 0).
			class_243 boosted = velocity.method_1021(1.12).method_1031(0, 0.12, 0);
			applyControlledVelocity(player, findGear(player), boosted);
			player.method_6092(new class_1293(class_1294.field_5906, 24, 0, false, false, true));
			ServerPlayNetworking.send(player,
					new NonShifterAbilityStatePacket("perfect_release", PERFECT_RELEASE_COOLDOWN, 24));
		}
	}

	private static void tickFormationDraft(MinecraftServer server, int now) {
		// Every 10 ticks, a hooked player moving at speed 0.55 or more regains one unit of gas
		// while trailing a hooked teammate within 12 blocks who moves as fast. Empty and full
		// tanks get no refill.
		if (now % 10 != 0)
			return;
		List<class_3222> players = server.method_3760().method_14571();
		for (class_3222 player : players) {
			if (!hasAssigned(player, "formation_draft") || player.method_18798().method_1033() < 0.55 ||
					OdmHookSnapshotTracker.get(player) == null)
				continue;
			boolean drafting = players.stream().anyMatch(leader ->
					leader != player && leader.method_37908() == player.method_37908() &&
							sameTeam(player, leader) && leader.method_5858(player) <= 144 &&
							leader.method_18798().method_1033() >= 0.55 && OdmHookSnapshotTracker.get(leader) != null &&
							isBehind(player, leader));
			if (!drafting)
				continue;
			Gear gear = findGear(player);
			if (gear == null)
				continue;
			int current = DannysAot.getGasFromGear(gear.stack());
			int maximum = DannysAot.getMaxGasForGear(gear.stack());
			if (current <= 0 || current >= maximum)
				continue;
			OdmGearAccess.setGas(player, gear.stack(), Math.min(maximum, current + 1));
			if (now % 20 == 0)
				player.method_51469().method_14199(class_2398.field_11204,
						player.method_23317(), player.method_23318() + 0.7, player.method_23321(), 3, 0.2, 0.2, 0.2, 0.01);
		}
	}

	private static void tickLastCanisterReset(MinecraftServer server) {
		// The last canister is re-armed once the gear is back to 90% of capacity in integer
		// arithmetic, which is 180 for a capacity of 200. Players who went offline or dropped the
		// ability lose the marker at once; players with no gear found keep it.
		LAST_CANISTER_USED.removeIf(uuid -> {
			class_3222 player = server.method_3760().method_14602(uuid);
			if (player == null || !hasAssigned(player, "last_canister"))
				return true;
			Gear gear = findGear(player);
			return gear != null && DannysAot.getGasFromGear(gear.stack()) >=
					DannysAot.getMaxGasForGear(gear.stack()) * 9 / 10;
		});
	}

	private static void slashNearbyLimbs(class_3222 player, Set<UUID> hits) {
		// Limbs are recognised only by class name suffix. Each living arm, leg or hand within 2
		// blocks that is not yet in hits takes 8 damage and is recorded.
		for (class_1309 target : player.method_37908().method_18467(class_1309.class,
				player.method_5829().method_1014(2))) {
			String name = target.getClass().getSimpleName();
			if (!target.method_5805() || hits.contains(target.method_5667()) || !(name.endsWith("ArmEntity") ||
					name.endsWith("LegEntity") || name.endsWith("HandEntity")))
				continue;
			hits.add(target.method_5667());
			target.method_5643(player.method_48923().method_48802(player), 8);
			player.method_51469().method_14199(class_2398.field_11227, target.method_23317(),
					target.method_23318() + target.method_17682() * 0.5, target.method_23321(), 4, 0.3, 0.5, 0.3, 0.03);
		}
	}

	private static int maximumWear(class_1799 blade) {
		// A missing component, a missing key (which reads as 0) or a non-positive stored value
		// falls back to 40.
		class_9279 component = blade.method_57824(class_9334.field_49628);
		if (component != null) {
			class_2487 data = component.method_57461();
			int stored = data.method_10550(MAX_BLADE_WEAR_TAG);
			if (stored > 0)
				return stored;
		}
		return 40;
	}

	private static int countComponents(class_3222 player) {
		// Counts spare blade components across every inventory slot, summing stack sizes.
		int count = 0;
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(DannysAot.BLADE_COMPONENT))
				count += stack.method_7947();
		}
		return count;
	}

	private static boolean consumeComponent(class_3222 player) {
		// With the player's field_7477 abilities flag set, nothing is taken and the call still
		// reports success; otherwise one item is taken from the first matching slot.
		if (player.method_31549().field_7477)
			return true;
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(DannysAot.BLADE_COMPONENT)) {
				stack.method_7934(1);
				return true;
			}
		}
		return false;
	}

	private static class_1309 findAimedPart(class_3222 player, String suffix,
	                                        double range, double minimumAim) {
		// Candidates must be alive, inside the player's box grown by range and pass the aim test.
		// The nearest one wins, or null is returned when none qualify.
		return player.method_37908().method_8390(class_1309.class,
						player.method_5829().method_1014(range), entity ->
								entity.method_5805() && entity.getClass().getSimpleName().endsWith(suffix))
				.stream()
				.filter(entity -> aimScore(player, entity) >= minimumAim)
				.min(Comparator.comparingDouble(player::method_5858))
				.orElse(null);
	}

	private static class_1297 findAimedTitan(class_3222 player, double range, double minimumAim) {
		// Each living entity in range is mapped to its titan, so a titan can be picked through any
		// of its parts, and distinct collapses several parts to one titan. Aim and distance are
		// then measured to the titan itself, not to the part.
		return player.method_37908().method_8390(class_1309.class,
						player.method_5829().method_1014(range), class_1309::method_5805)
				.stream()
				.map(ExpandedOdmAbilityHandler::resolveTitan)
				.filter(entity -> entity != null && entity != player && aimScore(player, entity) >= minimumAim)
				.distinct()
				.min(Comparator.comparingDouble(player::method_5858))
				.orElse(null);
	}

	private static class_1297 resolveTitan(class_1297 entity) {
		// Checks the entity itself, then the entity it rides, then a reflective getParentTitan
		// call, and each result must pass isTitan. A class without that method, or a failed call,
		// gives null.
		if (entity == null)
			return null;
		if (isTitan(entity))
			return entity;
		class_1297 vehicle = entity.method_5854();
		if (vehicle != null && isTitan(vehicle))
			return vehicle;
		// Titan body parts expose their owner through a getParentTitan method
		try {
			Method getter = entity.getClass().getMethod("getParentTitan");
			Object parent = getter.invoke(entity);
			return parent instanceof class_1297 parentEntity && isTitan(parentEntity) ? parentEntity : null;
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static class_1297 findEntity(MinecraftServer server, UUID uuid) {
		// Looks the UUID up in each loaded world in turn and returns the first match.
		for (class_3218 level : server.method_3738()) {
			class_1297 entity = level.method_14190(uuid);
			if (entity != null)
				return entity;
		}
		return null;
	}

	private static boolean hasAssigned(class_3222 player, String abilityId) {
		// An ability counts only when it is unlocked in skill progression and is also in the
		// player's loadout.
		return player != null && SkillProgressionHandler.hasUnlockedAbility(player, abilityId) &&
				NonShifterAbilityLoadoutData.getAll(player).stream()
						.anyMatch(assignment -> assignment.abilityId().equals(abilityId));
	}

	private static boolean hasLoadedBlade(class_3222 player) {
		return loadedBladeCount(player) > 0;
	}

	private static int loadedBladeCount(class_3222 player) {
		int count = 0;
		if (BladeItem.getBladeState(player.method_6047()) != BladeItem.BladeState.EMPTY)
			count++;
		if (BladeItem.getBladeState(player.method_6079()) != BladeItem.BladeState.EMPTY)
			count++;
		return count;
	}

	private static class_1799 loadedBlade(class_3222 player) {
		// Prefers the main hand. When the main hand is empty, the off hand is returned even if it
		// is empty too, and tendonCut checks hasLoadedBlade before using this.
		return BladeItem.getBladeState(player.method_6047()) != BladeItem.BladeState.EMPTY ?
				player.method_6047() : player.method_6079();
	}

	private static Gear findGear(class_3222 player) {
		// Gear worn as leg gear is tried first, then the chest slot. The slot is kept so that
		// applyImpulse can flag chest-worn gear in the dash packet.
		class_1799 legs = OdmGearAccess.getLegGear(player);
		if (DannysAot.isODMGear(legs.method_7909()))
			return new Gear(legs, class_1304.field_6172);
		class_1799 chest = player.method_6118(class_1304.field_6174);
		if (DannysAot.isODMGear(chest.method_7909()))
			return new Gear(chest, class_1304.field_6174);
		return null;
	}

	private static void applyControlledVelocity(class_3222 player, Gear gear, class_243 desired) {
		// Adds desired minus current velocity, so the result equals desired. Current (0, -1, 0)
		// with desired (1, 0.5, 0) gives an impulse of (1, 1.5, 0), and that impulse is what the
		// packet carries.
		applyImpulse(player, gear, desired.method_1020(player.method_18798()));
	}

	private static void applyImpulse(class_3222 player, Gear gear, class_243 impulse) {
		player.method_18799(player.method_18798().method_1019(impulse));
		// Marks the velocity as changed so the new motion is sent to the client. When no gear is
		// found the velocity still changes, but no dash packet is sent.
		player.field_6037 = true;
		if (gear != null)
			ServerPlayNetworking.send(player, new ApprovedDashPacket(impulse.field_1352, impulse.field_1351, impulse.field_1350,
					DannysAot.getGasFromGear(gear.stack()), gear.slot() == class_1304.field_6174, true));
	}

	private static void playSlash(class_3222 player, String animation) {
		// Swings the main hand, sends the named animation and plays a sound at the player.
		player.method_23667(class_1268.field_5808, true);
		OdmAbilityAnimationPacket.send(player, animation);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14706,
				class_3419.field_15248, 0.9f, 1.15f);
	}

	private static void gasBurstParticles(class_3222 player) {
		player.method_51469().method_14199(class_2398.field_11204, player.method_23317(),
				player.method_23318() + 0.6, player.method_23321(), 18, 0.4, 0.35, 0.4, 0.08);
	}

	private static boolean isBehind(class_3222 follower, class_3222 leader) {
		// The follower counts as behind when the direction from leader to follower points against
		// the leader's horizontal facing (dot below -0.25), and both move in a similar direction
		// (dot of unit velocities above 0.35).
		class_243 relative = follower.method_19538().method_1020(leader.method_19538()).method_1029();
		class_243 facing = horizontalLook(leader);
		class_243 followerMotion = follower.method_18798().method_1029();
		class_243 leaderMotion = leader.method_18798().method_1029();
		return relative.method_1026(facing) < -0.25 && followerMotion.method_1026(leaderMotion) > 0.35;
	}

	private static boolean sameTeam(class_1657 first, class_1657 second) {
		return areAllies(first, second);
	}

	private static boolean areAllies(class_1657 first, class_1657 second) {
		// The same non-null team object, or a shared squad leader, counts as allied. Any runtime
		// error while reading squad data gives false.
		if (first == null || second == null)
			return false;
		if (first == second || (first.method_5781() != null && first.method_5781() == second.method_5781()))
			return true;
		try {
			SquadData firstSquad = SquadData.get(first);
			SquadData secondSquad = SquadData.get(second);
			return firstSquad.isInSquad() && secondSquad.isInSquad() && firstSquad.getSquadLeader() != null &&
					firstSquad.getSquadLeader().equals(secondSquad.getSquadLeader());
		} catch (RuntimeException ignored) {
			return false;
		}
	}

	private static boolean isTitan(class_1297 entity) {
		return entity instanceof class_1309 living && TitanUtil.isTitan(living);
	}

	private static boolean isTitanMelee(class_1282 source) {
		// A hit counts as from a titan when the attacker or the direct source resolves to a titan,
		// or when the attacker's class name contains "Titan".
		class_1297 attacker = source.method_5529();
		class_1297 direct = source.method_5526();
		return resolveTitan(attacker) != null || resolveTitan(direct) != null ||
				(attacker != null && attacker.getClass().getSimpleName().contains("Titan"));
	}

	// Cosine between the look direction and the direction to the target's center
	private static double aimScore(class_3222 player, class_1297 target) {
		class_243 delta = target.method_5829().method_1005().method_1020(player.method_33571());
		// A target centred on the eyes scores 1 instead of normalising a zero vector. With a
		// minimumAim of 0.2, a target passes up to about 78 degrees off the look direction.
		return delta.method_1027() < 0.000001 ? 1 : delta.method_1029()
				.method_1026(player.method_5720().method_1029());
	}

	private static class_243 horizontalLook(class_1657 player) {
		// Turns yaw in degrees into a unit vector on the horizontal plane: yaw 0 gives (0, 0, 1)
		// and yaw 90 gives (-1, 0, 0).
		double yaw = Math.toRadians(player.method_36454());
		return new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
	}

	private static void finishActive(class_3222 player, String abilityId) {
		// Uses the same -1, 0 state packet that is sent when an evade or relentless window is
		// consumed.
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(abilityId, -1, 0));
	}

	private static void message(class_3222 player, String key) {
		// The true flag shows the translated key in the action bar instead of chat.
		player.method_7353(class_2561.method_43471(key), true);
	}

	/**
	 * An ODM gear stack together with the equipment slot it was found in.
	 */
	private record Gear(class_1799 stack, class_1304 slot) {
	}

	/**
	 * startAngle and radius fix the orbit, and hits collects the limbs already slashed in this
	 * cast.
	 */
	private record CycloneState(UUID titan, int startTick, int endTick, double startAngle,
	                            double radius, Set<UUID> hits) {
	}

	/**
	 * The level is stored so the field pulses in the world where it was placed.
	 */
	private record SuppressionField(class_3218 level, class_243 position, int endTick) {
	}
}
