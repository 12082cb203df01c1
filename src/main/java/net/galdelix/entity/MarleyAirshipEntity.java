/*
 * Runs a rideable airship for up to ten players. Right-clicking queues a player to board and opens
 * the back door; the player is seated once the door is open and a 40-tick delay has passed. On the
 * server each tick advances the door, then the boarding queue, then flight, which reads five input
 * flags set by setFlightInput. Door state, movement state and yaw are shared through tracked data;
 * clients copy the yaw and use both states to pick animations.
 */
package net.galdelix.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class MarleyAirshipEntity extends class_1297 implements GeoEntity {
	public static final int MAX_PASSENGERS = 10;

	private static final int DOOR_CLOSED = 0;
	private static final int DOOR_OPENING = 1;
	private static final int DOOR_OPEN = 2;
	private static final int DOOR_CLOSING = 3;

	private static final int MOVEMENT_IDLE = 0;
	private static final int MOVEMENT_FLYING = 1;
	private static final int MOVEMENT_LEFT = 2;
	private static final int MOVEMENT_RIGHT = 3;

	/**
	 * The door flips on the 41st tick because tickDoor pre-decrements. A player queued as the door
	 * starts opening reaches 0 on tick 40 and boards on tick 41, after tickDoor has opened the
	 * door earlier in that same tick.
	 */
	private static final int DOOR_ANIMATION_TICKS = 41;
	private static final int BOARDING_DELAY_TICKS = 40;
	private static final double MAX_BOARDING_DISTANCE_SQR = 64.0 * 64.0;

	private static final double FORWARD_SPEED = 0.45;
	private static final double TURNING_SPEED = 0.30;
	private static final double VERTICAL_SPEED = 0.30;
	private static final float TURN_RATE_DEGREES = 1.5f;
	private static final double VELOCITY_LERP = 0.18;
	private static final double HITBOX_HALF_WIDTH = 15.0;
	private static final double HITBOX_HALF_LENGTH = 42.0;
	private static final double HITBOX_HEIGHT = 22.0;
	/**
	 * Seat offsets as {right, up, forward}, passed to localToWorld. Row i is used by the i-th
	 * passenger in list order, so the first passenger, who is the controller, sits furthest
	 * forward at 27.
	 */
	private static final double[][] SEATS = {
			{ 0.0, 7.1, 27.0 },
			{ -2.5, 7.0, 16.0 }, { 2.5, 7.0, 16.0 },
			{ -2.5, 7.0, 10.0 }, { 2.5, 7.0, 10.0 },
			{ -2.5, 7.0, 4.0 }, { 2.5, 7.0, 4.0 },
			{ -2.5, 7.0, -3.0 }, { 2.5, 7.0, -3.0 },
			{ 0.0, 7.0, -10.0 }
	};

	/**
	 * These are synced to clients: the two states drive the animation controllers, and the yaw is
	 * copied into each client's yaw every tick.
	 */
	private static final class_2940<Integer> DATA_DOOR_STATE = class_2945.method_12791(MarleyAirshipEntity.class, class_2943.field_13327);
	private static final class_2940<Integer> DATA_MOVEMENT_STATE = class_2945.method_12791(MarleyAirshipEntity.class, class_2943.field_13327);
	private static final class_2940<Float> DATA_SHIP_YAW = class_2945.method_12791(MarleyAirshipEntity.class, class_2943.field_13320);

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation FLYING = RawAnimation.begin().thenLoop("flying");
	private static final RawAnimation GO_LEFT = RawAnimation.begin().thenLoop("go_left");
	private static final RawAnimation GO_RIGHT = RawAnimation.begin().thenLoop("go_right");
	private static final RawAnimation OPEN_BACKDOOR = RawAnimation.begin().thenPlayAndHold("open_backdoor");
	private static final RawAnimation CLOSE_BACKDOOR = RawAnimation.begin().thenPlayAndHold("close_backdoor");

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Maps each queued player's UUID to the delay ticks left. This queue counts against capacity
	 * alongside seated passengers, and is changed only on the server.
	 */
	private final Map<UUID, Integer> pendingBoarding = new HashMap<>();

	private int doorAnimationTicks;
	private boolean ascendingInput;
	private boolean descendingInput;
	private boolean forwardInput;
	private boolean leftInput;
	private boolean rightInput;

	public MarleyAirshipEntity(class_1299<? extends MarleyAirshipEntity> type, class_1937 level) {
		super(type, level);
		this.field_5960 = true;
		this.method_5875(true);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(DATA_DOOR_STATE, Integer.valueOf(DOOR_CLOSED));
		builder.method_56912(DATA_MOVEMENT_STATE, Integer.valueOf(MOVEMENT_IDLE));
		builder.method_56912(DATA_SHIP_YAW, Float.valueOf(0.0F));
	}

	public boolean isDoorOpen() {
		return this.field_6011.method_12789(DATA_DOOR_STATE) == DOOR_OPEN;
	}

	public boolean isController(class_1297 entity) {
		return entity != null && this.method_5642() == entity;
	}

	/**
	 * Rebuilds the box on every yaw change, so the rotated footprint follows the ship both when
	 * tickFlight turns it and when clients apply the synced yaw.
	 */
	@Override
	public void method_36456(float yRot) {
		super.method_36456(yRot);
		this.method_5857(this.method_33332());
	}

	@Override
	protected class_238 method_33332() {
		double yaw = Math.toRadians(this.method_36454());
		double sin = Math.abs(Math.sin(yaw));
		double cos = Math.abs(Math.cos(yaw));
		// Builds the axis-aligned box that encloses the footprint rotated by yaw. At yaw 0 the
		// extents are 15 on X and 42 on Z, and at 90 they swap. At 45 both are about 0.707 × 57 ≈
		// 40.3.
		double extentX = cos * HITBOX_HALF_WIDTH + sin * HITBOX_HALF_LENGTH;
		double extentZ = sin * HITBOX_HALF_WIDTH + cos * HITBOX_HALF_LENGTH;
		return new class_238(
				this.method_23317() - extentX,
				this.method_23318(),
				this.method_23321() - extentZ,
				this.method_23317() + extentX,
				this.method_23318() + HITBOX_HEIGHT,
				this.method_23321() + extentZ
		);
	}

	@Override
	public boolean method_5787() {
		return !this.method_37908().method_8608() && super.method_5787();
	}

	public void toggleBackDoor(class_1657 player) {
		// Only the controller can toggle the door. While the door is OPENING or CLOSING the call
		// does nothing.
		if (!this.isController(player)) {
			return;
		}

		int state = this.field_6011.method_12789(DATA_DOOR_STATE);
		if (state == DOOR_CLOSED) {
			this.startOpeningDoor();
		} else if (state == DOOR_OPEN) {
			this.field_6011.method_12778(DATA_DOOR_STATE, DOOR_CLOSING);
			this.doorAnimationTicks = DOOR_ANIMATION_TICKS;
		}
	}

	private void startOpeningDoor() {
		this.field_6011.method_12778(DATA_DOOR_STATE, DOOR_OPENING);
		this.doorAnimationTicks = DOOR_ANIMATION_TICKS;
	}

	public void setFlightInput(boolean ascending, boolean descending, boolean forward, boolean left, boolean right) {
		this.ascendingInput = ascending;
		this.descendingInput = descending;
		this.forwardInput = forward;
		this.leftInput = left;
		this.rightInput = right;
	}

	private void clearFlightInput() {
		this.setFlightInput(false, false, false, false, false);
	}

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		if (hand != class_1268.field_5808 || player.method_7325() || !player.method_5805()) {
			return class_1269.field_5811;
		}

		// A player who is already riding is not queued: the click succeeds if they ride this ship
		// and passes if they ride anything else.
		if (player.method_5765()) {
			return this.method_5626(player)
					? class_1269.method_29236(this.method_37908().method_8608())
					: class_1269.field_5811;
		}

		if (!this.method_37908().method_8608()) {
			// The ship counts as full when seated plus queued reaches 10, e.g. 7 seated and 3
			// queued. A player who is already queued skips this check, so their repeat clicks are
			// not refused.
			if (this.method_5685().size() + this.pendingBoarding.size() >= MAX_PASSENGERS
					&& !this.pendingBoarding.containsKey(player.method_5667())) {
				player.method_7353(class_2561.method_43470("The Marley airship is full (10/10)."), true);
				return class_1269.field_5814;
			}

			// putIfAbsent keeps an existing countdown, so clicking again does not restart the
			// 40-tick delay.
			this.pendingBoarding.putIfAbsent(player.method_5667(), BOARDING_DELAY_TICKS);
			int doorState = this.field_6011.method_12789(DATA_DOOR_STATE);
			// A closing door is reversed into a fresh 41-tick opening; an opening or open door is
			// left as it is.
			if (doorState == DOOR_CLOSED || doorState == DOOR_CLOSING) {
				this.startOpeningDoor();
			}
		}

		return class_1269.method_29236(this.method_37908().method_8608());
	}

	@Override
	public void method_5773() {
		super.method_5773();
		this.field_5960 = true;
		this.method_5875(true);

		// Clients only copy the server's yaw, which also rebuilds their hitbox through the
		// method_36456 override.
		if (this.method_37908().method_8608()) {
			this.method_36456(this.field_6011.method_12789(DATA_SHIP_YAW));
			return;
		}

		tickDoor();
		tickBoarding();
		tickFlight();
	}

	private void tickDoor() {
		int state = this.field_6011.method_12789(DATA_DOOR_STATE);
		if (state != DOOR_OPENING && state != DOOR_CLOSING) {
			return;
		}

		if (--this.doorAnimationTicks > 0) {
			return;
		}

		this.doorAnimationTicks = 0;
		this.field_6011.method_12778(DATA_DOOR_STATE, state == DOOR_OPENING ? DOOR_OPEN : DOOR_CLOSED);
	}

	private void tickBoarding() {
		if (!(this.method_37908() instanceof class_3218 serverLevel) || this.pendingBoarding.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, Integer>> iterator = this.pendingBoarding.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			class_1657 player = serverLevel.method_18470(entry.getKey());
			// Drops the entry if the player is gone or dead, is riding anything (including this
			// ship), or is more than 64 blocks away (compared squared).
			if (player == null || !player.method_5805() || player.method_5765() || player.method_5858(this) > MAX_BOARDING_DISTANCE_SQR) {
				iterator.remove();
				continue;
			}

			// The count keeps dropping below zero while the door is shut, and the player boards on
			// the first tick that finds the door open.
			int remaining = entry.getValue() - 1;
			entry.setValue(remaining);
			if (remaining <= 0 && this.isDoorOpen()) {
				iterator.remove();
				// Capacity is checked again because seats may have filled since queueing. The
				// entry is removed either way, so a player refused here must click again.
				if (this.method_5685().size() < MAX_PASSENGERS) {
					player.method_5873(this, true);
				}
			}
		}
	}

	private void tickFlight() {
		// With no controller every input is cleared, so the ship slows to a stop under the damping
		// below.
		if (this.method_5642() == null) {
			this.clearFlightInput();
		}

		// Right gives +1, left gives −1, and both together cancel out. For example, right alone
		// adds 1.5° of yaw per tick, then wraps the result into ±180.
		float turn = (this.rightInput ? 1.0F : 0.0F) - (this.leftInput ? 1.0F : 0.0F);
		if (turn != 0.0F) {
			this.method_36456(class_3532.method_15393(this.method_36454() + turn * TURN_RATE_DEGREES));
		}
		this.field_6011.method_12778(DATA_SHIP_YAW, this.method_36454());

		boolean movingHorizontal = this.forwardInput || this.leftInput || this.rightInput;
		double forwardSpeed = this.forwardInput ? FORWARD_SPEED : 0.0;
		double lateralSpeed = ((this.leftInput ? 1.0 : 0.0) - (this.rightInput ? 1.0 : 0.0)) * TURNING_SPEED;
		double yaw = Math.toRadians(this.method_36454());
		// Forward at yaw 0 gives (0, 0.45) on X/Z, and at yaw 90 gives (−0.45, 0). Left alone at
		// yaw 0 gives desiredX 0.3, and right alone gives −0.3.
		double desiredX = -Math.sin(yaw) * forwardSpeed + Math.cos(yaw) * lateralSpeed;
		double desiredZ = Math.cos(yaw) * forwardSpeed + Math.sin(yaw) * lateralSpeed;
		double desiredY = (this.ascendingInput ? VERTICAL_SPEED : 0.0) - (this.descendingInput ? VERTICAL_SPEED : 0.0);

		class_243 current = this.method_18798();
		class_243 desired = new class_243(desiredX, desiredY, desiredZ);
		// Closes 18% of the gap to the target each tick: from rest toward 0.45, speed is 0.081
		// after one tick and about 0.147 after two.
		class_243 velocity = current.method_35590(desired, VELOCITY_LERP);
		// With no key held, velocity is also cut to 82% per tick. It snaps to zero once its
		// squared length falls below 0.00001, which is about 0.0032 blocks per tick.
		if (!movingHorizontal && !this.ascendingInput && !this.descendingInput) {
			velocity = velocity.method_1021(0.82);
			if (velocity.method_1027() < 0.00001) {
				velocity = class_243.field_1353;
			}
		}

		this.method_18799(velocity);
		this.method_5784(class_1313.field_6308, velocity);
		this.field_6007 = true;

		// The baseline is FLYING when more than 4 blocks above terrain and IDLE otherwise. A
		// single turn key overrides it; if both turn keys are held, the forward or vertical keys
		// decide.
		int movementState = this.isInSky() ? MOVEMENT_FLYING : MOVEMENT_IDLE;
		if (this.leftInput && !this.rightInput) {
			movementState = MOVEMENT_LEFT;
		} else if (this.rightInput && !this.leftInput) {
			movementState = MOVEMENT_RIGHT;
		} else if (this.forwardInput || this.ascendingInput || this.descendingInput) {
			movementState = MOVEMENT_FLYING;
		}
		this.field_6011.method_12778(DATA_MOVEMENT_STATE, movementState);
	}

	private boolean isInSky() {
		// Reads the terrain height from a heightmap at the floored X/Z of the ship's centre.
		int terrainY = this.method_37908().method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(this.method_23317()), class_3532.method_15357(this.method_23321()));
		return this.method_23318() > terrainY + 4.0;
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		return passenger instanceof class_1657 && this.method_5685().size() < MAX_PASSENGERS;
	}

	@Override
	public class_1309 method_5642() {
		return this.method_31483() instanceof class_1309 living ? living : null;
	}

	@Override
	protected void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
		// A seat is chosen by position in the passenger list, so when someone leaves, later riders
		// move up a seat. An index outside SEATS leaves the passenger where it is.
		if (!this.method_5626(passenger)) {
			return;
		}

		int index = this.method_5685().indexOf(passenger);
		if (index < 0 || index >= SEATS.length) {
			return;
		}

		class_243 seat = this.localToWorld(SEATS[index][0], SEATS[index][1], SEATS[index][2]);
		moveFunction.accept(passenger, seat.field_1352, seat.field_1351, seat.field_1350);
	}

	@Override
	public class_243 method_52538(class_1297 passenger) {
		int index = this.method_5685().indexOf(passenger);
		if (index < 0 || index >= SEATS.length) {
			return this.method_19538();
		}
		return this.localToWorld(SEATS[index][0], SEATS[index][1], SEATS[index][2]);
	}

	@Override
	public class_243 method_24829(class_1309 passenger) {
		// Every rider is set down at the same spot, 7 up and 24 back in ship space, which is
		// behind the rearmost seat at −10.
		return this.localToWorld(0.0, 7.0, -24.0);
	}

	/**
	 * Rotates a ship-space offset by yaw. At yaw 0 the result is (x + right, y + up, z + forward).
	 * At yaw 90 forward maps to −X and right to +Z, so the front seat ends up at x − 27.
	 */
	private class_243 localToWorld(double right, double up, double forward) {
		double yaw = Math.toRadians(this.method_36454());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		return new class_243(
				this.method_23317() + right * cos - forward * sin,
				this.method_23318() + up,
				this.method_23321() + right * sin + forward * cos
		);
	}

	@Override
	protected void method_5793(class_1297 passenger) {
		// This is read before removal, because afterwards the first passenger, and so the
		// controller, may differ. Inputs are cleared only when the controller leaves.
		boolean wasController = this.isController(passenger);
		super.method_5793(passenger);
		if (wasController) {
			this.clearFlightInput();
		}
	}

	@Override
	public boolean method_5863() {
		return true;
	}

	@Override
	public boolean method_30948() {
		return true;
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	protected void method_5749(class_2487 tag) {
		this.field_6011.method_12778(DATA_DOOR_STATE, tag.method_10577("BackDoorOpen") ? DOOR_OPEN : DOOR_CLOSED);
	}

	@Override
	protected void method_5652(class_2487 tag) {
		int state = this.field_6011.method_12789(DATA_DOOR_STATE);
		// An opening door is saved as open and a closing door as closed. On load the door jumps to
		// that end state, with its countdown at 0.
		tag.method_10556("BackDoorOpen", state == DOOR_OPEN || state == DOOR_OPENING);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "movement", 2, this::movementAnimation));
		controllers.add(new AnimationController<>(this, "back_door", 0, this::doorAnimation));
	}

	private PlayState movementAnimation(AnimationState<MarleyAirshipEntity> state) {
		return switch (this.field_6011.method_12789(DATA_MOVEMENT_STATE)) {
			case MOVEMENT_FLYING -> state.setAndContinue(FLYING);
			case MOVEMENT_LEFT -> state.setAndContinue(GO_LEFT);
			case MOVEMENT_RIGHT -> state.setAndContinue(GO_RIGHT);
			default -> state.setAndContinue(IDLE);
		};
	}

	private PlayState doorAnimation(AnimationState<MarleyAirshipEntity> state) {
		return switch (this.field_6011.method_12789(DATA_DOOR_STATE)) {
			// Opening and open both use the play-and-hold clip, which stays on its last frame
			// while the door is open. A closed door stops this controller.
			case DOOR_OPENING, DOOR_OPEN -> state.setAndContinue(OPEN_BACKDOOR);
			case DOOR_CLOSING -> state.setAndContinue(CLOSE_BACKDOOR);
			default -> PlayState.STOP;
		};
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}
}
