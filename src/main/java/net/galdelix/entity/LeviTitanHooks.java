/*
 * Runs two grappling hooks, left at index 0 and right at index 1, for a titan ridden by its
 * shifter. On the server, acceptInput stores key bits and look angles, and tick fires, retracts
 * and times out anchors. It then publishes the anchors, keys and config tuning into the titan's
 * hook state compound. Both sides read that compound back through anchor, latched and tuning, so
 * travel's pull physics and the renderer see the same anchors. No input for more than 20 ticks
 * clears everything.
 */
package net.galdelix.entity;

import daot.ModConfig;
import daot.ModSounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class LeviTitanHooks {
	private final LeviTitanEntity titan;
	private final LeviHookPhysics physics = new LeviHookPhysics();
	/**
	 * Server-side anchor compounds per hand, matching key bit 1 (left) and bit 2 (right); null
	 * means that hand has no hook out.
	 */
	private final class_2487[] anchors = new class_2487[2];
	/**
	 * Game time before which a held key may not fire that hand again; reset to 0 when the key is
	 * released.
	 */
	private final long[] retryAfter = new long[2];
	private int keys;
	/**
	 * Client-only override for input(); -1 means no prediction is active.
	 */
	private int predictedKeys = -1;
	/**
	 * Counts down from 90, refreshed every tick a hook is latched, so hook movement keeps running
	 * briefly after detaching until it reaches zero or the titan lands.
	 */
	private int flightTicks;
	private float yaw;
	private float pitch;
	/**
	 * Long.MIN_VALUE marks that no input has arrived yet, which tick treats as a timeout.
	 */
	private long lastInput = Long.MIN_VALUE;
	/**
	 * Set whenever keys or anchors change, so tick republishes the hook state only when needed.
	 */
	private boolean dirty;

	public LeviTitanHooks(LeviTitanEntity titan) { this.titan = titan; }

	/**
	 * Hooks only work while the titan passes all of these state checks and its controlling
	 * passenger is a player whose UUID equals the shifter UUID.
	 */
	public boolean usable() {
		return titan.method_5805() && !titan.isDefeated() && !titan.isIncapacitated() && !titan.isTransforming()
			&& !titan.isDismounting() && !titan.isKnocked() && !titan.isImpaled() && !titan.isTitanClimbing()
			&& !titan.method_5799() && !titan.method_5771()
			&& titan.method_5642() instanceof class_1657 player && player.method_5667().equals(titan.getShifterUUID());
	}

	/**
	 * Server-only; the client ignores it. When hooks are unusable, the keys are forced to 0, which
	 * makes tick retract both anchors. The wrapped yaw and the pitch, clamped to -90..90, aim the
	 * next fire call, and the time stamp feeds tick's 20-tick timeout.
	 */
	public void acceptInput(int input, float yaw, float pitch) {
		if (titan.method_37908().method_8608()) return;
		int next = usable() ? input : 0;
		dirty |= keys != next;
		keys = next;
		this.yaw = class_3532.method_15393(yaw);
		this.pitch = class_3532.method_15363(pitch, -90f, 90f);
		lastInput = titan.method_37908().method_8510();
	}

	/**
	 * Lets the client act on its own key state before the server's published keys arrive; any
	 * value of 0 or more replaces the synced keys in input().
	 */
	public void predictInput(int input) { predictedKeys = input; }
	public void stopPrediction() { predictedKeys = -1; }

	/** On the client: predicted keys if set, otherwise the synced state; on the server: the received keys. */
	public int input() {
		return titan.method_37908().method_8608()
			? predictedKeys >= 0 ? predictedKeys : titan.hookState().method_10550("keys") : keys;
	}

	/**
	 * The mask 3 tests both hand bits; remaining flight ticks also count as using hooks.
	 */
	public boolean usingHooks() { return (input() & 3) != 0 || flightTicks > 0; }
	/**
	 * Works on both sides because latched reads the published hook state, not the server-only
	 * anchors array.
	 */
	public boolean attached() { return usable() && (latched(true) != null || latched(false) != null); }

	public void tick() {
		// Runs on both sides, so the client also resets its physics and prediction-independent
		// counters when hooks become unusable.
		if (!usable()) { clear(); return; }
		if (titan.method_37908().method_8608()) return;
		long now = titan.method_37908().method_8510();
		// No input received recently: drop the hooks.
		if (lastInput == Long.MIN_VALUE || now - lastInput > 20) { clear(); return; }
		for (int hand = 0; hand < 2; hand++) {
			boolean held = (keys & 1 << hand) != 0;
			// A hook retracts when its key is released or its anchor fails valid, for example when
			// the entity died or the block is gone.
			if (anchors[hand] != null && (!held || !valid(anchors[hand]))) {
				titan.method_37908().method_8396(null, titan.method_24515(), ModSounds.HOOK_RETRACT, class_3419.field_15248, 1f, 0.8f);
				anchors[hand] = null;
				dirty = true;
			}
			// The impact sound plays only on the exact tick that equals the anchor's latch time.
			if (anchors[hand] != null && now == anchors[hand].method_10537("latched")) {
				class_243 target = target(anchors[hand], 1f);
				if (target != null) titan.method_37908().method_43128(null, target.field_1352, target.field_1351, target.field_1350,
					ModSounds.HOOK_IMPACT, class_3419.field_15248, 1f, 0.8f);
			}
			// Releasing the key clears the cooldown, so a fresh press fires at once.
			if (!held) retryAfter[hand] = 0;
			// fire returns null on a miss, but the cooldown is still set, so a held key retries
			// every 6 ticks: a miss at time 100 allows the next shot at 106.
			if (held && anchors[hand] == null && now >= retryAfter[hand]) {
				anchors[hand] = fire(hand == 0);
				retryAfter[hand] = now + 6;
				dirty = true;
			}
		}
		if (dirty) publish();
		// Reset fall distance while a hook is latched.
		if (latched(true) != null || latched(false) != null) titan.field_6017 = 0;
	}

	public void clear() {
		// Physics and flight reset on both sides; anchors and the published state belong to the
		// server and are only touched there.
		physics.reset(); flightTicks = 0; keys = 0;
		if (!titan.method_37908().method_8608()) {
			anchors[0] = anchors[1] = null;
			retryAfter[0] = retryAfter[1] = 0;
			// Skips replacing the state when it is already empty, which avoids a needless
			// setHookState call.
			if (!titan.hookState().method_33133()) titan.setHookState(new class_2487());
			dirty = false;
		}
	}

	/**
	 * Builds a fresh state each time: keys, the two anchors under "left"/"right", and a snapshot
	 * of the config tuning, so the client simulates pulls with the server's values.
	 */
	private void publish() {
		class_2487 state = new class_2487();
		state.method_10569("keys", keys);
		if (anchors[0] != null) state.method_10566("left", anchors[0].method_10553());
		if (anchors[1] != null) state.method_10566("right", anchors[1].method_10553());
		ModConfig c = ModConfig.get();
		state.method_10549("pull", c.basePullSpeed);
		state.method_10549("dualPull", c.dualHookPullMultiplier);
		state.method_10549("dualBoost", c.dualHookBoostPullMultiplier);
		state.method_10549("orbitPull", c.orbitPullMultiplier);
		state.method_10549("orbit", c.baseOrbitSpeed);
		state.method_10549("dualOrbit", c.dualHookOrbitMultiplier);
		state.method_10549("lift", c.upwardLift);
		state.method_10549("boostPull", c.boostPullMultiplier);
		state.method_10549("boostOrbit", c.boostOrbitMultiplier);
		state.method_10549("ramp", c.boostRampRate);
		state.method_10549("decay", c.boostDecayRate);
		// The ease time is divided by 50 before sending; a config value of 500 is published as
		// 10.0.
		state.method_10549("ease", c.dualHookEaseTime / 50.0);
		titan.setHookState(state);
		dirty = false;
	}

	/**
	 * Reads the tuning back from the published state in the order the Tuning constructor expects,
	 * so server and client build identical values.
	 */
	private LeviHookPhysics.Tuning tuning() {
		class_2487 s = titan.hookState();
		return new LeviHookPhysics.Tuning(s.method_10574("pull"), s.method_10574("dualPull"), s.method_10574("dualBoost"),
			s.method_10574("orbitPull"), s.method_10574("orbit"), s.method_10574("dualOrbit"), s.method_10574("lift"),
			s.method_10574("boostPull"), s.method_10574("boostOrbit"), s.method_10574("ramp"), s.method_10574("decay"), s.method_10574("ease"));
	}

	/**
	 * Offsets 2 blocks to the titan's side along its interpolated body yaw (positive for left,
	 * negative for right) and 7 blocks up. At yaw 0, the left hand is at +2 x and +7 y from the
	 * titan.
	 */
	public class_243 handPosition(boolean left, float partialTick) {
		double angle = Math.toRadians(class_3532.method_17821(partialTick, titan.field_6220, titan.field_6283));
		double side = left ? 2.0 : -2.0;
		return titan.method_30950(partialTick).method_1031(Math.cos(angle) * side, 7.0, Math.sin(angle) * side);
	}

	/**
	 * Casts from the rider's eye along the stored look angles for the configured range, clamped to
	 * 10..500. It takes the nearer of the block hit and any hookable entity box, inflated by 0.15,
	 * along that segment.
	 */
	private class_2487 fire(boolean left) {
		class_1657 rider = (class_1657) titan.method_5642();
		class_243 eye = rider.method_33571();
		double range = class_3532.method_15350(ModConfig.get().maxHookDistance, 10.0, 500.0);
		class_243 end = eye.method_1019(class_243.method_1030(pitch, yaw).method_1021(range));
		class_3965 block = clip(eye, end);
		class_243 target = block.method_17784();
		double nearest = eye.method_1025(target);
		class_1297 targetEntity = null;
		for (class_1297 candidate : titan.method_37908().method_8333(titan, new class_238(eye, target).method_1014(1), this::canHook)) {
			Optional<class_243> hit = candidate.method_5829().method_1014(0.15).method_992(eye, target);
			if (hit.isPresent() && eye.method_1025(hit.get()) < nearest) {
				targetEntity = candidate;
				target = hit.get();
				nearest = eye.method_1025(target);
			}
		}
		// A miss on both blocks and entities fires nothing.
		if (targetEntity == null && block.method_17783() == class_239.class_240.field_1333) return null;
		class_243 hand = handPosition(left, 1f);
		class_3965 obstruction = clip(hand, target);
		// When a block between the hand and the target is closer by more than 0.04 in squared
		// distance, the hook lands on that block instead.
		if (obstruction.method_17783() != class_239.class_240.field_1333 && hand.method_1025(obstruction.method_17784()) + 0.04 < hand.method_1025(target)) {
			target = obstruction.method_17784();
			block = obstruction;
			targetEntity = null;
		}
		// The checks compare squared distances: beyond the range, or closer than 0.5 blocks (0.25
		// squared), the shot is rejected.
		if (hand.method_1025(target) > range * range || hand.method_1025(target) < 0.25) return null;
		class_2487 anchor = new class_2487();
		// Entity anchors store an offset from the entity's position so the hook follows it; block
		// anchors store the absolute point plus the packed block position that valid checks.
		class_243 stored = targetEntity == null ? target : target.method_1020(targetEntity.method_19538());
		anchor.method_10549("x", stored.field_1352); anchor.method_10549("y", stored.field_1351); anchor.method_10549("z", stored.field_1350);
		if (targetEntity != null) anchor.method_10569("entity", targetEntity.method_5628());
		else anchor.method_10544("block", block.method_17777().method_10063());
		long now = titan.method_37908().method_8510();
		anchor.method_10544("fired", now);
		// The hook travels 6 blocks per tick, at least 1 tick: a target 40 blocks from the hand
		// latches ceil(6.67) = 7 ticks after firing.
		anchor.method_10544("latched", now + Math.max(1L, (long) Math.ceil(hand.method_1022(target) / 6.0)));
		titan.method_37908().method_43128(null, hand.field_1352, hand.field_1351, hand.field_1350,
			left ? ModSounds.HOOK_SHOOT_1 : ModSounds.HOOK_SHOOT_2, class_3419.field_15248, 1f, 0.8f);
		return anchor;
	}

	/**
	 * Excludes the titan's own parts (anything whose method_5668 is the titan) and its three
	 * attack entities, so a hook cannot latch onto its own body.
	 */
	private boolean canHook(class_1297 entity) {
		return entity.method_5805() && entity.method_5863() && !entity.method_7325()
			&& entity.method_5668() != titan && entity != titan.getAttack2NapeEntity()
			&& entity != titan.getAttack2EyeEntity() && entity != titan.getAttack2GrabHitboxEntity();
	}

	private class_3965 clip(class_243 start, class_243 end) {
		return titan.method_37908().method_17742(new class_3959(start, end,
			class_3959.class_3960.field_17558, class_3959.class_242.field_1348, titan));
	}

	/**
	 * Distance is measured from the titan's position, not the hand. Block anchors stay valid while
	 * the position passes the world check and its block still has a non-empty shape.
	 */
	private boolean valid(class_2487 anchor) {
		class_243 target = target(anchor, 1f);
		// Allowed distance is the hook range plus the titan's height.
		double range = class_3532.method_15350(ModConfig.get().maxHookDistance, 10.0, 500.0) + titan.method_17682();
		if (target == null || titan.method_19538().method_1025(target) > range * range) return false;
		if (anchor.method_10545("block")) {
			class_2338 pos = class_2338.method_10092(anchor.method_10537("block"));
			return titan.method_37908().method_22340(pos) && !titan.method_37908().method_8320(pos).method_26220(titan.method_37908(), pos).method_1110();
		}
		class_1297 entity = titan.method_37908().method_8469(anchor.method_10550("entity"));
		return entity != null && canHook(entity);
	}

	/**
	 * Returns null for an entity anchor whose entity is gone or fails method_5805; the callers
	 * treat that as no hook.
	 */
	private class_243 target(class_2487 anchor, float partialTick) {
		class_243 offset = new class_243(anchor.method_10574("x"), anchor.method_10574("y"), anchor.method_10574("z"));
		if (!anchor.method_10545("entity")) return offset;
		class_1297 entity = titan.method_37908().method_8469(anchor.method_10550("entity"));
		return entity == null || !entity.method_5805() ? null : entity.method_30950(partialTick).method_1019(offset);
	}

	/**
	 * Gated on the matching key bit of input(), so on the client a predicted release hides the
	 * hook before the server clears it.
	 */
	private class_2487 anchor(boolean left) {
		if ((input() & (left ? 1 : 2)) == 0) return null;
		class_2487 state = titan.hookState();
		String key = left ? "left" : "right";
		return state.method_10545(key) ? state.method_10562(key) : null;
	}

	/**
	 * Returns nothing during the flight time between firing and the stored latch time.
	 */
	private class_243 latched(boolean left) {
		class_2487 anchor = anchor(left);
		return anchor != null && titan.method_37908().method_8510() >= anchor.method_10537("latched")
			? target(anchor, 1f) : null;
	}

	public class_243 visualTip(boolean left, class_243 hand, float partialTick) {
		class_2487 anchor = anchor(left);
		if (anchor == null) return null;
		class_243 target = target(anchor, partialTick);
		if (target == null) return null;
		// Fraction of the flight elapsed: fired at 100, latched at 107, at time 103.5 gives 3.5 /
		// 7 = 0.5, so the tip is drawn halfway; the clamp holds it at the target afterwards.
		double progress = (titan.method_37908().method_8510() + partialTick - anchor.method_10537("fired"))
			/ Math.max(1.0, anchor.method_10537("latched") - anchor.method_10537("fired"));
		return hand.method_35590(target, class_3532.method_15350(progress, 0.0, 1.0));
	}

	/**
	 * Returns true when hook movement took over the titan's travel for this tick, and false to
	 * leave normal movement in place.
	 */
	public boolean travel(class_243 input) {
		if (!usable() || titan.method_5799() || titan.method_5771()) { physics.reset(); flightTicks = 0; return false; }
		class_243 left = latched(true), right = latched(false);
		boolean attached = left != null || right != null;
		if (attached) flightTicks = 90;
		else if (titan.method_24828()) flightTicks = 0;
		if (!attached && flightTicks <= 0) { physics.reset(); return false; }
		flightTicks--;
		titan.field_6017 = 0;
		// When method_5787 is false, movement is still reported as handled but no velocity is
		// applied.
		if (!titan.method_5787()) return true;

		// pull is called before the attached check, so the physics object is stepped on every
		// flight tick even when air control then replaces its result.
		class_243 velocity = physics.pull(titan.method_19538(), titan.method_18798(), left, right, input(), titan.method_24828(), tuning());
		if (!attached) {
			// Not latched: regular air movement while the flight ticks run out.
			titan.method_5724(0.02F, input);
			velocity = titan.method_18798();
		}
		titan.method_18799(velocity);
		// Drag and gravity apply to the velocity left after the move's collisions: a vertical
		// speed of 0 becomes (0 - 0.08) * 0.98 = -0.0784.
		titan.method_5784(class_1313.field_6308, velocity);
		class_243 collided = titan.method_18798();
		// Air drag and gravity.
		titan.method_18800(collided.field_1352 * 0.91, (collided.field_1351 - 0.08) * 0.98, collided.field_1350 * 0.91);
		titan.method_29242(false);
		return true;
	}
}
