/*
 * Runs the server side of the slotted non-shifter abilities: it checks a key press against
 * loadout, unlock, gear, grab, recovery and cooldown state, then starts one of six built-in
 * abilities or passes any other id to AdvancedOdmAbilityHandler. Ability state lives in static
 * maps keyed by player UUID. The end-of-tick callback advances or expires these entries, pushes
 * velocity changes and state packets to the client, and prunes finished cooldowns. A disconnect
 * wipes every map for that player, and the two helper handlers get the same calls for register,
 * tick and clear.
 */
package net.galdelix.handler;

import daot.DannysAot;
import daot.ServerHookTracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.mixin.dannys.ServerHookTrackerAccessor;
import net.galdelix.network.ApprovedDashPacket;
import net.galdelix.network.NonShifterAbilityStatePacket;
import net.galdelix.network.OdmAbilityAnimationPacket;
import net.galdelix.network.TwinHookSlingshotPacket;
import net.galdelix.util.NonShifterAbilityUtil;
import net.galdelix.util.OdmGearAccess;
import net.galdelix.util.TitanUtil;

public final class NonShifterAbilityHandler {
	private static final int PARRY_ACTIVE_TICKS = 12;
	private static final int EMERGENCY_ACTIVE_TICKS = 200;
	private static final int SMOKE_ACTIVE_TICKS = 100;
	/**
	 * A gas burst lasts at most 100 ticks, charges the ability's full gas cost again every 4 ticks
	 * and tops up speed every 2 ticks.
	 */
	private static final int GAS_BURST_MAX_TICKS = 100;
	private static final int GAS_BURST_GAS_INTERVAL_TICKS = 4;
	private static final int GAS_BURST_BOOST_INTERVAL_TICKS = 2;
	/**
	 * The slingshot can launch from 4 ticks after activation and gives up at 36. The client is
	 * asked to hold its hooks for 40 ticks, slightly longer than the server's timeout.
	 */
	private static final int SLINGSHOT_EARLIEST_LAUNCH_TICKS = 4;
	private static final int SLINGSHOT_TIMEOUT_TICKS = 36;
	private static final int SLINGSHOT_HOOK_HOLD_TICKS = 40;
	/**
	 * Per player, maps an ability id to the tick at which its cooldown ends. The tick handler
	 * removes entries whose end tick has passed and drops players left with an empty map.
	 */
	private static final Map<UUID, Map<String, Integer>> COOLDOWNS = new HashMap<>();
	/**
	 * Tick at which each player's parry window closes. The window still counts on the end tick
	 * itself, because the checks reject only when the end tick is below now.
	 */
	private static final Map<UUID, Integer> PARRY_END_TICKS = new HashMap<>();
	private static final Map<UUID, Integer> EMERGENCY_END_TICKS = new HashMap<>();
	private static final Map<UUID, Integer> SMOKE_END_TICKS = new HashMap<>();
	/**
	 * Holds only the gas bursts in progress. The cooldown is not written until finishGasBurst
	 * removes the entry.
	 */
	private static final Map<UUID, GasBurstState> GAS_BURSTS = new HashMap<>();
	private static final Map<UUID, SlingshotCharge> SLINGSHOT_CHARGES = new HashMap<>();
	private static final Map<UUID, NapeDiveState> NAPE_DIVES = new HashMap<>();

	private NonShifterAbilityHandler() {
	}

	/**
	 * Registers ExpandedOdmAbilityHandler first, then hooks the per-tick update and a disconnect
	 * callback. The callback runs clear for the disconnecting player's UUID, so no map keeps a
	 * stale entry.
	 */
	public static void register() {
		ExpandedOdmAbilityHandler.register();
		ServerTickEvents.END_SERVER_TICK.register(NonShifterAbilityHandler::tick);
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				clear(handler.field_14140.method_5667()));
	}

	/**
	 * Called for both press and release of a bar slot. Slots outside 1..9 and movement inputs
	 * outside -1..1 are ignored with no message. The checks run in a fixed order: empty slot,
	 * locked, release, active-burst steering, passive, grips, grabbed, recovering, cooldown. Only
	 * the first failing check sends its message, and only on a press.
	 */
	public static void use(class_3222 player, int slot, int forwardInput, int strafeInput, boolean pressed) {
		if (player == null || slot < 1 || slot > 9
				|| Math.abs(forwardInput) > 1 || Math.abs(strafeInput) > 1) {
			return;
		}
		NonShifterAbilityCatalog.Ability ability = NonShifterAbilityLoadoutData.get(player, slot)
				.flatMap(assignment -> NonShifterAbilityCatalog.find(assignment.abilityId()))
				.orElse(null);
		if (ability == null) {
			if (pressed) {
				message(player, "message.galdelix.non_shifter.empty_slot");
			}
			return;
		}
		if (!SkillProgressionHandler.hasUnlockedAbility(player, ability)) {
			if (pressed) {
				player.method_7353(class_2561.method_43469("message.galdelix.non_shifter.locked",
						class_2561.method_43471(ability.nameKey())), true);
			}
			return;
		}
		int now = player.method_5682().method_3780();
		// A release never starts anything. It only ends a running gas burst; for every other
		// ability it is ignored.
		if (!pressed) {
			if (ability.id().equals("gas_burst")) {
				finishGasBurst(player, ability, now);
			}
			return;
		}
		// Pressing gas_burst again while it runs only updates the steering inputs. It skips the
		// gas, grip and cooldown checks and does not restart the burst.
		GasBurstState activeGasBurst = GAS_BURSTS.get(player.method_5667());
		if (ability.id().equals("gas_burst") && activeGasBurst != null) {
			activeGasBurst.forwardInput = forwardInput;
			activeGasBurst.strafeInput = strafeInput;
			return;
		}
		if (ability.passive()) {
			message(player, "message.galdelix.non_shifter.passive_always_active");
			return;
		}
		if (!NonShifterAbilityUtil.canUse(player)) {
			message(player, "message.galdelix.non_shifter_bar.requires_grips");
			return;
		}
		// emergency_reel is the one ability allowed while grabbed, because escaping a grab is what
		// it is for.
		if (GrabEscapeHandler.isGrabbed(player) && !ability.id().equals("emergency_reel")) {
			message(player, "message.galdelix.non_shifter.grabbed");
			return;
		}
		if (AdvancedOdmAbilityHandler.isRecovering(player, now)) {
			message(player, "message.galdelix.non_shifter.recovering");
			return;
		}
		int cooldownEnd = getCooldownEnd(player.method_5667(), ability.id());
		// Rounds the remaining ticks up to whole seconds. For example, 21 ticks left gives (21 +
		// 19) / 20 = 2, and 1 tick left gives 1.
		if (cooldownEnd > now) {
			int seconds = Math.max(1, ((cooldownEnd - now) + 19) / 20);
			player.method_7353(class_2561.method_43469("message.galdelix.non_shifter.cooldown", seconds), true);
			return;
		}
		// Any id not matched here goes to AdvancedOdmAbilityHandler, which receives the same
		// inputs and tick.
		switch (ability.id()) {
			case "gas_burst" -> gasBurst(player, ability, forwardInput, strafeInput, now);
			case "twin_hook_slingshot" -> twinHookSlingshot(player, ability, now);
			case "nape_dive" -> napeDive(player, ability, strafeInput, now);
			case "blade_parry" -> bladeParry(player, ability, now);
			case "emergency_reel" -> emergencyReel(player, ability, now);
			case "smoke_flare" -> smokeFlare(player, ability, now);
			default -> AdvancedOdmAbilityHandler.use(player, ability, forwardInput, strafeInput, now);
		}
	}

	/**
	 * Returns true when the incoming damage is handled. ExpandedOdmAbilityHandler's evade is tried
	 * first. A parry succeeds only inside an open window, with the required grips and against
	 * titan melee. It then uses up the window, so one activation blocks one hit. It also clears
	 * the client display, plays sound and particles, and knocks back a living attacker with
	 * strength 1.25, using the horizontal offset from the attacker to the player.
	 */
	public static boolean tryParry(class_3222 player, class_1282 source) {
		if (ExpandedOdmAbilityHandler.tryEvadeDamage(player, source)) {
			return true;
		}
		int now = player.method_5682().method_3780();
		Integer endTick = PARRY_END_TICKS.get(player.method_5667());
		if (endTick == null || endTick < now || !NonShifterAbilityUtil.hasRequiredGrips(player)
				|| !isTitanMelee(source)) {
			return false;
		}
		PARRY_END_TICKS.remove(player.method_5667());
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("blade_parry", -1, 0));
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15150,
				class_3419.field_15248, 1.0F, 1.15F);
		player.method_51469().method_14199(class_2398.field_11205, player.method_23317(), player.method_23318() + 1.0D,
				player.method_23321(), 18, 0.45D, 0.7D, 0.45D, 0.12D);
		class_1297 attacker = source.method_5529();
		if (attacker instanceof class_1309 living) {
			living.method_6005(1.25D, player.method_23317() - living.method_23317(),
					player.method_23321() - living.method_23321());
		}
		OdmAbilityAnimationPacket.send(player, "swing_down_right");
		message(player, "message.galdelix.non_shifter.parry_success");
		return true;
	}

	/**
	 * Gas for the first interval is taken here. The state starts with its first gas charge due 4
	 * ticks later and the next animation 30 ticks later. The first boost is applied right away,
	 * and boostGasBurst reschedules the next one. No cooldown is set yet: the client gets cooldown
	 * 0 and active 100.
	 */
	private static void gasBurst(class_3222 player, NonShifterAbilityCatalog.Ability ability,
			int forwardInput, int strafeInput, int now) {
		Gear gear = consumeGas(player, ability.gasCost());
		if (gear == null) {
			return;
		}
		GasBurstState state = new GasBurstState(now + GAS_BURST_MAX_TICKS,
				now + GAS_BURST_GAS_INTERVAL_TICKS, now,
				now + 30, forwardInput, strafeInput);
		GAS_BURSTS.put(player.method_5667(), state);
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(ability.id(),
				0, GAS_BURST_MAX_TICKS));
		OdmAbilityAnimationPacket.send(player, "odm_impulse");
		boostGasBurst(player, gear, state, now);
	}

	/**
	 * Only checks that the gas cost can be afforded. The gas is spent, the cooldown started and
	 * the launch made later in tickSlingshots, once both hooks are attached. Starting again while
	 * a charge is pending replaces the earlier charge.
	 */
	private static void twinHookSlingshot(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		Gear gear = findGear(player);
		if (gear == null) {
			message(player, "message.galdelix.non_shifter.requires_gear");
			return;
		}
		if (!ExpandedOdmAbilityHandler.canAffordAbilityGas(player, gear.stack(), ability.gasCost())) {
			message(player, "message.galdelix.non_shifter.no_gas");
			return;
		}
		SLINGSHOT_CHARGES.put(player.method_5667(), new SlingshotCharge(
				now + SLINGSHOT_EARLIEST_LAUNCH_TICKS, now + SLINGSHOT_TIMEOUT_TICKS));
		ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(SLINGSHOT_HOOK_HOLD_TICKS));
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(ability.id(),
				0, SLINGSHOT_TIMEOUT_TICKS));
		player.method_51469().method_8396(null, player.method_24515(),
				(class_3414) class_3417.field_14626.comp_349(), class_3419.field_15248, 0.75F, 1.25F);
	}

	/**
	 * Plans a cubic Bezier path to the nape that swings out to one side of the titan and ends
	 * behind it. Without a parent titan, the titan is taken to face the player, so "behind" is
	 * along the player's own look. The side comes from the strafe input; with no strafe, it is the
	 * side of the titan the player is already on. Gas and the cooldown are both charged at launch.
	 */
	private static void napeDive(class_3222 player, NonShifterAbilityCatalog.Ability ability,
			int strafeInput, int now) {
		class_1309 nape = findDirectionalNape(player);
		if (nape == null) {
			message(player, "message.galdelix.non_shifter.no_nape");
			return;
		}
		Gear gear = consumeGas(player, ability.gasCost());
		if (gear == null) {
			return;
		}
		class_1297 parent = findNapeParent(nape);
		class_243 startPosition = player.method_19538();
		class_243 targetPosition = nape.method_19538().method_1031(0.0D, nape.method_17682() * 0.5D, 0.0D);
		class_243 parentPosition = parent == null ? nape.method_19538() : parent.method_19538();
		class_243 titanForward = parent == null ? horizontalLook(player).method_1021(-1.0D) : horizontalFacing(parent);
		// Turns the horizontal forward vector (x, 0, z) a quarter-turn into (-z, 0, x) to get the
		// titan's lateral axis.
		class_243 titanRight = new class_243(-titanForward.field_1350, 0.0D, titanForward.field_1352).method_1029();
		class_243 playerSide = startPosition.method_1020(parentPosition);
		double side = strafeInput != 0 ? Math.signum(strafeInput)
				: (playerSide.method_1026(titanRight) >= 0.0D ? 1.0D : -1.0D);
		double titanWidth = parent == null ? 6.0D : parent.method_17681();
		// The sideways swing grows with titan width. With no parent, width 6 gives 6 * 0.75 + 4 =
		// 8.5 blocks, and the result is kept within 7 to 15.
		double lateralDistance = Math.clamp(titanWidth * 0.75D + 4.0D, 7.0D, 15.0D);
		// The first control point is 35% of the way from start to target, pushed out to the chosen
		// side and raised 2 blocks, so the path arcs around the titan's flank.
		class_243 controlOne = startPosition.method_35590(targetPosition, 0.35D)
				.method_1019(titanRight.method_1021(side * lateralDistance))
				.method_1031(0.0D, 2.0D, 0.0D);
		class_243 behind = titanForward.method_1021(-1.0D);
		// The second control point sits behind the target by width * 0.5 + 2, clamped to 4..9 (5
		// blocks for width 6). It keeps 30% of the side offset and is raised 0.75, so the path
		// comes in toward the nape from behind.
		class_243 controlTwo = targetPosition
				.method_1019(behind.method_1021(Math.clamp(titanWidth * 0.5D + 2.0D, 4.0D, 9.0D)))
				.method_1019(titanRight.method_1021(side * lateralDistance * 0.3D))
				.method_1031(0.0D, 0.75D, 0.0D);
		// Duration scales with straight-line distance at about 2.2 blocks per tick, plus 10 ticks,
		// clamped to 18..32. A 22-block gap gives ceil(10) + 10 = 20 ticks.
		int durationTicks = Math.clamp((int) Math.ceil(startPosition.method_1022(targetPosition) / 2.2D) + 10, 18, 32);
		NAPE_DIVES.put(player.method_5667(), new NapeDiveState(nape.method_5667(), startPosition,
				controlOne, controlTwo, targetPosition, behind, side, now, now + durationTicks));
		OdmAbilityAnimationPacket.send(player, "spin_slash_down");
		start(player, ability, now, durationTicks);
		gasEffects(player, targetPosition.method_1020(startPosition));
	}

	/**
	 * Costs no gas. It opens a 12-tick window that tryParry consumes and tickParry expires, and
	 * starts the cooldown at once.
	 */
	private static void bladeParry(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		PARRY_END_TICKS.put(player.method_5667(), now + PARRY_ACTIVE_TICKS);
		start(player, ability, now, PARRY_ACTIVE_TICKS);
		player.method_51469().method_8396(null, player.method_24515(),
				(class_3414) class_3417.field_14862.comp_349(), class_3419.field_15248, 0.65F, 1.6F);
	}

	/**
	 * Opens a 200-tick window and tries an escape right away. If that works, the player is
	 * launched and the window is closed at once; otherwise tickEmergency keeps retrying while the
	 * window lasts.
	 */
	private static void emergencyReel(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		Gear gear = consumeGas(player, ability.gasCost());
		if (gear == null) {
			return;
		}
		EMERGENCY_END_TICKS.put(player.method_5667(), now + EMERGENCY_ACTIVE_TICKS);
		start(player, ability, now, EMERGENCY_ACTIVE_TICKS);
		if (GrabEscapeHandler.tryEmergencyEscape(player)) {
			launchEmergencyUpward(player, gear);
			EMERGENCY_END_TICKS.remove(player.method_5667());
			ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("emergency_reel", -1, 0));
		}
	}

	/**
	 * Glows nearby titans for the full 100 ticks at activation. tickSmoke then keeps them off the
	 * player for as long as the flare lasts.
	 */
	private static void smokeFlare(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		if (consumeGas(player, ability.gasCost()) == null) {
			return;
		}
		SMOKE_END_TICKS.put(player.method_5667(), now + SMOKE_ACTIVE_TICKS);
		start(player, ability, now, SMOKE_ACTIVE_TICKS);
		AdvancedOdmAbilityHandler.glowNearbyTitans(player, 24.0D, SMOKE_ACTIVE_TICKS);
		player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15102,
				class_3419.field_15248, 0.9F, 0.7F);
	}

	/**
	 * Starts the cooldown for an ability that has just activated. The length returned by
	 * ExpandedOdmAbilityHandler.beginAbility, which may differ from the catalog value, is both
	 * stored and sent to the client with the active duration.
	 */
	static void start(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now, int activeTicks) {
		int cooldownTicks = ExpandedOdmAbilityHandler.beginAbility(player, ability.id(),
				ability.cooldownTicks(), now);
		COOLDOWNS.computeIfAbsent(player.method_5667(), ignored -> new HashMap<>())
				.put(ability.id(), now + cooldownTicks);
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(ability.id(), cooldownTicks, activeTicks));
	}

	/**
	 * Runs the six ability ticks before the helper handlers, then prunes cooldowns. The two-step
	 * prune first drops ended cooldowns and then removes players whose map is now empty.
	 */
	private static void tick(MinecraftServer server) {
		int now = server.method_3780();
		tickGasBursts(server, now);
		tickSlingshots(server, now);
		tickNapeDives(server, now);
		tickEmergency(server, now);
		tickSmoke(server, now);
		tickParry(server, now);
		AdvancedOdmAbilityHandler.tick(server);
		ExpandedOdmAbilityHandler.tick(server, now);
		COOLDOWNS.values().forEach(map -> map.entrySet().removeIf(entry -> entry.getValue() <= now));
		COOLDOWNS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
	}

	/**
	 * Iterates over a copy so entries can be removed during the loop. The window closes early if
	 * the player goes offline, dies or loses the required grips, and clearActiveClient accepts the
	 * null player left behind by a logout.
	 */
	private static void tickParry(MinecraftServer server, int now) {
		for (Map.Entry<UUID, Integer> entry : List.copyOf(PARRY_END_TICKS.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null || !player.method_5805() || entry.getValue() < now
					|| !NonShifterAbilityUtil.hasRequiredGrips(player)) {
				PARRY_END_TICKS.remove(entry.getKey());
				clearActiveClient(player, "blade_parry");
			}
		}
	}

	/**
	 * If the catalog has no gas_burst entry, every burst is dropped without a cooldown. An offline
	 * player's burst is only removed; any other stop goes through finishGasBurst, so the cooldown
	 * is still applied. Gas is charged at the full cost every 4 ticks, so a 100-tick burst can
	 * take the cost up to 26 times in total.
	 */
	private static void tickGasBursts(MinecraftServer server, int now) {
		NonShifterAbilityCatalog.Ability ability = NonShifterAbilityCatalog.find("gas_burst").orElse(null);
		if (ability == null) {
			GAS_BURSTS.clear();
			return;
		}
		for (Map.Entry<UUID, GasBurstState> entry : List.copyOf(GAS_BURSTS.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			GasBurstState state = entry.getValue();
			if (player == null || !player.method_5805() || !NonShifterAbilityUtil.canUse(player)
					|| now >= state.endTick) {
				if (player == null) {
					GAS_BURSTS.remove(entry.getKey());
				} else {
					finishGasBurst(player, ability, now);
				}
				continue;
			}
			Gear gear = findGear(player);
			if (gear == null) {
				finishGasBurst(player, ability, now);
				continue;
			}
			if (now >= state.nextGasTick) {
				if (!ExpandedOdmAbilityHandler.consumeAbilityGas(player, gear.stack(), ability.gasCost())) {
					message(player, "message.galdelix.non_shifter.no_gas");
					finishGasBurst(player, ability, now);
					continue;
				}
				state.nextGasTick = now + GAS_BURST_GAS_INTERVAL_TICKS;
			}
			if (now >= state.nextBoostTick) {
				boostGasBurst(player, gear, state, now);
			}
			if (now >= state.nextAnimationTick) {
				OdmAbilityAnimationPacket.send(player, "odm_impulse");
				state.nextAnimationTick = now + 30;
			}
		}
	}

	/**
	 * Tops up horizontal speed toward 3.2 along the steering direction by at most 0.5 per boost.
	 * For example, speed 3.0 gets 0.2, and speed 1.0 gets 2.2, capped to 0.5. Boosts of 0.025 or
	 * less are skipped. The impulse uses the horizontal mode, so it never adds lift.
	 */
	private static void boostGasBurst(class_3222 player, Gear gear, GasBurstState state, int now) {
		state.nextBoostTick = now + GAS_BURST_BOOST_INTERVAL_TICKS;
		class_243 direction = horizontalDirection(player, state.forwardInput, state.strafeInput);
		// With no movement input, or with opposing inputs that cancel to zero, the burst follows
		// the player's facing instead.
		if (direction.method_1027() < 1.0E-6D) {
			direction = horizontalLook(player);
		}
		direction = direction.method_1029();
		class_243 current = player.method_18798();
		double speedAlongDirection = current.field_1352 * direction.field_1352
				+ current.field_1350 * direction.field_1350;
		double boost = Math.min(0.50D, Math.max(0.0D, 3.2D - speedAlongDirection));
		if (boost > 0.025D) {
			applyImpulse(player, gear, direction.method_1021(boost), false);
		}
		// Particles and sound play only on ticks divisible by 8.
		if (now % 8 == 0) {
			gasEffects(player, direction);
		}
	}

	/**
	 * Does nothing if no burst is stored, so calls on release, on expiry and on failure cannot
	 * apply the cooldown twice. The cooldown length comes from
	 * ExpandedOdmAbilityHandler.finishCooldown.
	 */
	private static void finishGasBurst(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
		if (GAS_BURSTS.remove(player.method_5667()) == null) {
			return;
		}
		OdmAbilityAnimationPacket.stop(player);
		int cooldownTicks = ExpandedOdmAbilityHandler.finishCooldown(player, ability.id(), ability.cooldownTicks());
		COOLDOWNS.computeIfAbsent(player.method_5667(), ignored -> new HashMap<>())
				.put(ability.id(), now + cooldownTicks);
		ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(ability.id(), cooldownTicks, 0));
	}

	/**
	 * A charge is cancelled outright if the player is offline, dead, can't use abilities or has no
	 * gear. Otherwise it waits until the earliest launch tick, then waits for both hooks until the
	 * timeout. On launch it charges gas, falling back to a cost of 25 if the catalog lacks the
	 * entry, and adds a 4.7 push along the full 3D look. The cooldown starts with 0 active ticks.
	 */
	private static void tickSlingshots(MinecraftServer server, int now) {
		for (Map.Entry<UUID, SlingshotCharge> entry : List.copyOf(SLINGSHOT_CHARGES.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			Gear launchGear = player == null ? null : findGear(player);
			if (player == null || !player.method_5805() || !NonShifterAbilityUtil.canUse(player) || launchGear == null) {
				SLINGSHOT_CHARGES.remove(entry.getKey());
				if (player != null) {
					ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(0));
					ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("twin_hook_slingshot", -1, 0));
					message(player, "message.galdelix.non_shifter.slingshot_cancelled");
				}
				continue;
			}
			SlingshotCharge charge = entry.getValue();
			if (now < charge.earliestLaunchTick()) {
				continue;
			}
			if (!hasTwoHooks(player)) {
				if (now < charge.timeoutTick()) {
					continue;
				}
				SLINGSHOT_CHARGES.remove(entry.getKey());
				ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(0));
				clearActiveClient(player, "twin_hook_slingshot");
				message(player, "message.galdelix.non_shifter.no_hook_target");
				continue;
			}
			SLINGSHOT_CHARGES.remove(entry.getKey());
			ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(0));
			clearActiveClient(player, "twin_hook_slingshot");
			launchGear = consumeGas(player, NonShifterAbilityCatalog.find("twin_hook_slingshot")
					.map(NonShifterAbilityCatalog.Ability::gasCost).orElse(25));
			// The charge was already removed above, so a failed gas payment ends the slingshot
			// with no launch and no cooldown.
			if (launchGear == null) {
				continue;
			}
			class_243 direction = player.method_5720().method_1029();
			applyImpulse(player, launchGear, direction.method_1021(4.7D), true);
			NonShifterAbilityCatalog.find("twin_hook_slingshot")
					.ifPresent(ability -> start(player, ability, now, 0));
			OdmAbilityAnimationPacket.send(player, "odm_impulse");
			gasEffects(player, direction);
		}
	}

	/**
	 * Each tick steers the player along the planned curve until the end tick or an early arrival.
	 * The dive is dropped if the player or nape is gone or dead, or if the nape's UUID no longer
	 * resolves in the player's world.
	 */
	private static void tickNapeDives(MinecraftServer server, int now) {
		for (Map.Entry<UUID, NapeDiveState> entry : List.copyOf(NAPE_DIVES.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			NapeDiveState dive = entry.getValue();
			class_1297 targetEntity = player == null ? null : player.method_51469().method_14190(dive.napeUuid());
			Gear gear = player == null ? null : findGear(player);
			if (player == null || !player.method_5805() || !NonShifterAbilityUtil.canUse(player) || gear == null
					|| !(targetEntity instanceof class_1309 nape) || !nape.method_5805()) {
				NAPE_DIVES.remove(entry.getKey());
				clearActiveClient(player, "nape_dive");
				continue;
			}
			class_243 liveTarget = nape.method_19538().method_1031(0.0D, nape.method_17682() * 0.5D, 0.0D);
			if (now >= dive.endTick()) {
				finishNapeDive(player, nape, dive, liveTarget);
				NAPE_DIVES.remove(entry.getKey());
				clearActiveClient(player, "nape_dive");
				continue;
			}
			// The + 1 makes the first tick already advance. With start 100 and end 120, tick 100
			// gives progress 1/20 = 0.05.
			double progress = Math.clamp((double) (now - dive.startTick() + 1)
					/ (double) (dive.endTick() - dive.startTick()), 0.0D, 1.0D);
			// The whole curve is shifted by how far the nape has moved since planning, and its end
			// point is the nape's live position, so the path follows a moving titan.
			class_243 targetOffset = liveTarget.method_1020(dive.initialTarget());
			class_243 desiredPosition = cubicBezier(dive.startPosition().method_1019(targetOffset),
					dive.controlOne().method_1019(targetOffset), dive.controlTwo().method_1019(targetOffset),
					liveTarget, progress);
			// Aims to close 78% of the gap this tick. Velocities longer than 3.6 (squared length
			// 12.96) are scaled back to 3.6.
			class_243 desiredVelocity = desiredPosition.method_1020(player.method_19538()).method_1021(0.78D);
			if (desiredVelocity.method_1027() > 12.96D) {
				desiredVelocity = desiredVelocity.method_1029().method_1021(3.6D);
			}
			applyControlledVelocity(player, gear, desiredVelocity);
			// Finishes early once past 72% of the path and within 2.2 blocks of the nape.
			if (progress > 0.72D && player.method_19538().method_1022(liveTarget) < 2.2D) {
				finishNapeDive(player, nape, dive, liveTarget);
				NAPE_DIVES.remove(entry.getKey());
				clearActiveClient(player, "nape_dive");
			}
		}
	}

	/**
	 * Closes the window on logout, death, expiry or lost grips. While it is open, an escape is
	 * attempted when the player is riding something or carries the "dannys-aot:being_grabbed" tag.
	 * A successful escape without gear still ends the window, only without the upward launch.
	 */
	private static void tickEmergency(MinecraftServer server, int now) {
		for (Map.Entry<UUID, Integer> entry : List.copyOf(EMERGENCY_END_TICKS.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null || !player.method_5805() || entry.getValue() < now
					|| !NonShifterAbilityUtil.hasRequiredGrips(player)) {
				EMERGENCY_END_TICKS.remove(entry.getKey());
				clearActiveClient(player, "emergency_reel");
				continue;
			}
			if ((player.method_5765() || player.method_5752().contains("dannys-aot:being_grabbed"))
					&& GrabEscapeHandler.tryEmergencyEscape(player)) {
				Gear gear = findGear(player);
				if (gear != null) {
					launchEmergencyUpward(player, gear);
				}
				EMERGENCY_END_TICKS.remove(entry.getKey());
				ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("emergency_reel", -1, 0));
			}
		}
	}

	private static void tickSmoke(MinecraftServer server, int now) {
		for (Map.Entry<UUID, Integer> entry : List.copyOf(SMOKE_END_TICKS.entrySet())) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null || !player.method_5805() || entry.getValue() < now
					|| !NonShifterAbilityUtil.canUse(player)) {
				SMOKE_END_TICKS.remove(entry.getKey());
				clearActiveClient(player, "smoke_flare");
				continue;
			}
			// Every tick, titans within 24 blocks that target this player have their target reset
			// to null and their navigation stopped, so they lose track of the player for as long
			// as the smoke lasts.
			class_238 area = player.method_5829().method_1014(24.0D);
			for (class_1308 mob : player.method_37908().method_18467(class_1308.class, area)) {
				if (TitanUtil.isTitan(mob) && mob.method_5968() == player) {
					mob.method_5980(null);
					mob.method_5942().method_6340();
				}
			}
			// Refreshes a 30-tick glow every 20 ticks. The 10-tick overlap keeps the glow
			// continuous.
			if (now % 20 == 0) {
				AdvancedOdmAbilityHandler.glowNearbyTitans(player, 24.0D, 30);
			}
			if (now % 3 == 0) {
				player.method_51469().method_14199(class_2398.field_17430, player.method_23317(),
						player.method_23318() + 0.8D, player.method_23321(), 10, 1.6D, 1.1D, 1.6D, 0.035D);
				player.method_51469().method_14199(class_2398.field_11251, player.method_23317(),
						player.method_23318() + 0.5D, player.method_23321(), 14, 1.8D, 0.9D, 1.8D, 0.025D);
			}
		}
	}

	/**
	 * Returns the gear that paid, or null after telling the player why (no gear, or not enough
	 * gas). Callers simply stop on null.
	 */
	private static Gear consumeGas(class_3222 player, int amount) {
		Gear gear = findGear(player);
		if (gear == null) {
			message(player, "message.galdelix.non_shifter.requires_gear");
			return null;
		}
		if (!ExpandedOdmAbilityHandler.consumeAbilityGas(player, gear.stack(), amount)) {
			message(player, "message.galdelix.non_shifter.no_gas");
			return null;
		}
		return gear;
	}

	/**
	 * Checks the leg gear reported by OdmGearAccess before the chest slot. The slot it returns
	 * goes into the dash packet as a chest flag.
	 */
	private static Gear findGear(class_3222 player) {
		class_1799 legs = OdmGearAccess.getLegGear(player);
		if (DannysAot.isODMGear(legs.method_7909())) {
			return new Gear(legs, class_1304.field_6172);
		}
		class_1799 chest = player.method_6118(class_1304.field_6174);
		if (DannysAot.isODMGear(chest.method_7909())) {
			return new Gear(chest, class_1304.field_6174);
		}
		return null;
	}

	/**
	 * In 3D mode the whole impulse is added. Otherwise only the horizontal parts are added, and
	 * vertical velocity is floored at 0, which cancels any fall without adding lift. Every call
	 * flags the velocity change and sends an ApprovedDashPacket with the impulse, the gear's gas,
	 * whether the gear is in the chest slot, and the mode.
	 */
	private static void applyImpulse(class_3222 player, Gear gear, class_243 impulse, boolean threeDimensional) {
		class_243 current = player.method_18798();
		if (threeDimensional) {
			player.method_18799(current.method_1019(impulse));
		} else {
			player.method_18800(current.field_1352 + impulse.field_1352,
					Math.max(0.0D, current.field_1351), current.field_1350 + impulse.field_1350);
		}
		player.field_6037 = true;
		ServerPlayNetworking.send(player, new ApprovedDashPacket(impulse.field_1352, impulse.field_1351,
				impulse.field_1350, DannysAot.getGasFromGear(gear.stack()), gear.slot() == class_1304.field_6174,
				threeDimensional));
	}

	/**
	 * Sends the difference between desired and current velocity as a 3D impulse, so the result
	 * equals the desired velocity. Differences with squared length under 1e-5 are skipped to avoid
	 * sending packets every tick.
	 */
	private static void applyControlledVelocity(class_3222 player, Gear gear, class_243 desiredVelocity) {
		class_243 correction = desiredVelocity.method_1020(player.method_18798());
		if (correction.method_1027() < 1.0E-5D) {
			return;
		}
		applyImpulse(player, gear, correction, true);
	}

	/**
	 * Raises vertical velocity to at least 3.0 and keeps the horizontal motion. The packet reports
	 * a fixed 3.0 upward impulse either way.
	 */
	private static void launchEmergencyUpward(class_3222 player, Gear gear) {
		class_243 current = player.method_18798();
		player.method_18800(current.field_1352, Math.max(3.0D, current.field_1351), current.field_1350);
		player.field_6037 = true;
		ServerPlayNetworking.send(player, new ApprovedDashPacket(0.0D, 3.0D, 0.0D,
				DannysAot.getGasFromGear(gear.stack()), gear.slot() == class_1304.field_6174, false));
		OdmAbilityAnimationPacket.send(player, "high_jump");
		player.method_51469().method_14199(class_2398.field_11204, player.method_23317(),
				player.method_23318(), player.method_23321(), 24, 0.5D, 0.15D, 0.5D, 0.12D);
	}

	/**
	 * Places the player just behind the nape, lowered by 45% of the player's height, with a small
	 * push backward and upward, then swings and deals 12 damage. Clearance grows with titan width:
	 * width 10 gives 1.2, kept within 0.8..2.0. If the parent titan is gone, the stored behind
	 * vector from planning is used.
	 */
	private static void finishNapeDive(class_3222 player, class_1309 nape, NapeDiveState dive,
			class_243 liveTarget) {
		class_1297 parent = findNapeParent(nape);
		class_243 behind = parent == null ? dive.behind() : horizontalFacing(parent).method_1021(-1.0D);
		double clearance = parent == null ? 1.0D : Math.clamp(parent.method_17681() * 0.12D, 0.8D, 2.0D);
		class_243 cutPosition = liveTarget.method_1019(behind.method_1021(clearance));
		player.method_5859(cutPosition.field_1352, cutPosition.field_1351 - player.method_17682() * 0.45D,
				cutPosition.field_1350);
		player.method_18799(behind.method_1021(0.45D).method_1031(0.0D, 0.15D, 0.0D));
		player.field_6037 = true;
		player.method_23667(class_1268.field_5808, true);
		OdmAbilityAnimationPacket.send(player, dive.side() >= 0.0D
				? "swing_down_right" : "swing_down_left");
		nape.method_5643(player.method_48923().method_48802(player), 12.0F);
		player.method_51469().method_14199(class_2398.field_11227, liveTarget.field_1352,
				liveTarget.field_1351, liveTarget.field_1350, 8, 0.45D, 0.45D, 0.45D, 0.05D);
		player.method_51469().method_43128(null, liveTarget.field_1352, liveTarget.field_1351,
				liveTarget.field_1350, class_3417.field_14706, class_3419.field_15248, 1.0F, 1.15F);
	}

	/**
	 * Standard cubic Bezier weights: t = 0 returns start, t = 1 returns end, and t = 0.5 weights
	 * the four points 0.125, 0.375, 0.375 and 0.125.
	 */
	private static class_243 cubicBezier(class_243 start, class_243 controlOne, class_243 controlTwo,
			class_243 end, double t) {
		double inverse = 1.0D - t;
		return start.method_1021(inverse * inverse * inverse)
				.method_1019(controlOne.method_1021(3.0D * inverse * inverse * t))
				.method_1019(controlTwo.method_1021(3.0D * inverse * t * t))
				.method_1019(end.method_1021(t * t * t));
	}

	/**
	 * Picks a living entity whose class name ends in NapeEntity. Its aim point is 55% up the
	 * parent titan, or the nape's own middle if it has no parent. Candidates must be 1 to 56
	 * blocks from the eyes with a look dot of at least 0.05. The score distance * (1.6 - aim)
	 * favors being on-axis: 20 blocks dead ahead scores 12 and beats 15 blocks at aim 0.2, which
	 * scores 21.
	 */
	private static class_1309 findDirectionalNape(class_3222 player) {
		class_243 look = player.method_5720().method_1029();
		class_238 search = player.method_5829().method_1014(56.0D);
		class_1309 best = null;
		double bestScore = Double.MAX_VALUE;
		for (class_1309 candidate : player.method_37908().method_18467(class_1309.class, search)) {
			if (!candidate.method_5805()
					|| !candidate.getClass().getSimpleName().endsWith("NapeEntity")) {
				continue;
			}
			class_1297 parent = findNapeParent(candidate);
			class_243 target = parent == null
					? candidate.method_19538().method_1031(0.0D, candidate.method_17682() * 0.5D, 0.0D)
					: parent.method_19538().method_1031(0.0D, parent.method_17682() * 0.55D, 0.0D);
			class_243 delta = target.method_1020(player.method_33571());
			double distance = delta.method_1033();
			double aim = distance < 1.0E-5D ? -1.0D : delta.method_1029().method_1026(look);
			if (distance < 1.0D || distance > 56.0D || aim < 0.05D) {
				continue;
			}
			double score = distance * (1.6D - aim);
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * The reflective call needs a public no-argument getParentTitan. A missing method, a failed
	 * call, a non-entity result or a dead parent all fall through to the nearest titan within 24
	 * blocks, measured by squared distance.
	 */
	private static class_1297 findNapeParent(class_1309 nape) {
		// Prefer the nape's own parent link; otherwise fall back to the nearest titan.
		try {
			Method getter = nape.getClass().getMethod("getParentTitan");
			Object parent = getter.invoke(nape);
			if (parent instanceof class_1297 entity && entity.method_5805()) {
				return entity;
			}
		} catch (ReflectiveOperationException ignored) {
		}
		class_1297 closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (class_1309 candidate : nape.method_37908().method_18467(class_1309.class,
				nape.method_5829().method_1014(24.0D))) {
			double distance = candidate.method_5858(nape);
			if (candidate != nape && TitanUtil.isTitan(candidate) && distance < closestDistance) {
				closestDistance = distance;
				closest = candidate;
			}
		}
		return closest;
	}

	/**
	 * Living entities use a separate yaw field, other entities their plain yaw. The result is the
	 * horizontal unit vector (-sin, 0, cos).
	 */
	private static class_243 horizontalFacing(class_1297 entity) {
		double yaw = Math.toRadians(entity instanceof class_1309 living
				? living.field_6283 : entity.method_36454());
		return new class_243(-Math.sin(yaw), 0.0D, Math.cos(yaw)).method_1029();
	}

	/**
	 * Adds forward and right scaled by the inputs. At yaw 0, forward is (0, 0, 1) and right is
	 * (-1, 0, 0). A diagonal has length about 1.41 and is normalized by the caller.
	 */
	private static class_243 horizontalDirection(class_3222 player, int forwardInput, int strafeInput) {
		double yaw = Math.toRadians(player.method_36454());
		class_243 forward = new class_243(-Math.sin(yaw), 0.0D, Math.cos(yaw));
		class_243 right = new class_243(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
		return forward.method_1021(forwardInput).method_1019(right.method_1021(strafeInput));
	}

	private static class_243 horizontalLook(class_3222 player) {
		double yaw = Math.toRadians(player.method_36454());
		return new class_243(-Math.sin(yaw), 0.0D, Math.cos(yaw));
	}

	/**
	 * Reads the shared hook tracker through the mixin accessor. Both the left and the right hook
	 * must be active; a player with no tracker entry counts as having none.
	 */
	private static boolean hasTwoHooks(class_3222 player) {
		ServerHookTracker.HookState state = ServerHookTrackerAccessor.galdelix$getHookStates()
				.get(player.method_5667());
		return state != null && state.leftActive() && state.rightActive();
	}

	/**
	 * A hand or grab entity counts as titan melee whether it is the direct source or the attacker.
	 * Otherwise the attacker must be a living titan hitting directly, with no separate projectile.
	 */
	private static boolean isTitanMelee(class_1282 source) {
		class_1297 direct = source.method_5526();
		class_1297 attacker = source.method_5529();
		if (isHandEntity(direct) || isHandEntity(attacker)) {
			return true;
		}
		return attacker instanceof class_1309 living
				&& TitanUtil.isTitan(living)
				&& (direct == null || direct == attacker);
	}

	private static boolean isHandEntity(class_1297 entity) {
		if (entity == null) {
			return false;
		}
		String name = entity.getClass().getSimpleName();
		return name.endsWith("HandEntity") || name.endsWith("GrabEntity");
	}

	/**
	 * 0 means no cooldown is stored, which passes the "end > now" check.
	 */
	private static int getCooldownEnd(UUID playerUuid, String abilityId) {
		return COOLDOWNS.getOrDefault(playerUuid, Map.of()).getOrDefault(abilityId, 0);
	}

	/**
	 * Puts particles half a block behind the given direction, 0.8 blocks above the feet, as
	 * exhaust.
	 */
	private static void gasEffects(class_3222 player, class_243 direction) {
		class_243 back = player.method_19538().method_1031(0.0D, 0.8D, 0.0D)
				.method_1020(direction.method_1029().method_1021(0.5D));
		player.method_51469().method_14199(class_2398.field_11204, back.field_1352,
				back.field_1351, back.field_1350, 20, 0.25D, 0.25D, 0.25D, 0.06D);
		player.method_51469().method_8396(null, player.method_24515(),
				class_3417.field_15102, class_3419.field_15248, 0.55F, 1.75F);
	}

	private static void message(class_3222 player, String translationKey) {
		player.method_7353(class_2561.method_43471(translationKey), true);
	}

	/**
	 * Sends cooldown -1 with 0 active ticks, the same clearing state tryParry sends.
	 */
	private static void clearActiveClient(class_3222 player, String abilityId) {
		if (player != null) {
			ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(abilityId, -1, 0));
		}
	}

	/**
	 * Clears all seven maps and both helper handlers for one UUID. Any ability in progress is
	 * dropped without starting its cooldown.
	 */
	private static void clear(UUID uuid) {
		COOLDOWNS.remove(uuid);
		PARRY_END_TICKS.remove(uuid);
		EMERGENCY_END_TICKS.remove(uuid);
		SMOKE_END_TICKS.remove(uuid);
		GAS_BURSTS.remove(uuid);
		SLINGSHOT_CHARGES.remove(uuid);
		NAPE_DIVES.remove(uuid);
		AdvancedOdmAbilityHandler.clear(uuid);
		ExpandedOdmAbilityHandler.clear(uuid);
	}

	/**
	 * The gear stack and the slot it was found in.
	 */
	private record Gear(class_1799 stack, class_1304 slot) {
	}

	/**
	 * The one mutable state holder. Steering inputs change when the slot is pressed again, and the
	 * three next-tick fields move forward as their intervals fire.
	 */
	private static final class GasBurstState {
		private final int endTick;
		private int nextGasTick;
		private int nextBoostTick;
		private int nextAnimationTick;
		private int forwardInput;
		private int strafeInput;

		private GasBurstState(int endTick, int nextGasTick, int nextBoostTick,
				int nextAnimationTick, int forwardInput, int strafeInput) {
			this.endTick = endTick;
			this.nextGasTick = nextGasTick;
			this.nextBoostTick = nextBoostTick;
			this.nextAnimationTick = nextAnimationTick;
			this.forwardInput = forwardInput;
			this.strafeInput = strafeInput;
		}
	}

	/**
	 * Tick bounds within which the slingshot can launch.
	 */
	private record SlingshotCharge(int earliestLaunchTick, int timeoutTick) {
	}

	/**
	 * The dive's planned curve points and side, together with the nape's position and behind
	 * vector at planning time. initialTarget is used to shift the curve as the nape moves.
	 */
	private record NapeDiveState(UUID napeUuid, class_243 startPosition,
			class_243 controlOne, class_243 controlTwo, class_243 initialTarget,
			class_243 behind, double side, int startTick, int endTick) {
	}
}
