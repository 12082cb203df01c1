/*
 * A titan that lets only its shifter ride it directly and carries up to five other players through
 * separate seat entities. A mount request runs through tryMountGuest, which checks the player and
 * titan state, picks the lowest free slot, spawns a seat, and puts the player on it. Seats
 * belonging to this titan are found by scanning a 32-block box for seats whose getTitan returns
 * this exact entity. Slot positions are fixed offsets turned by the titan's yaw around a back
 * anchor. The anchor is the nape entity when it is near and high enough, otherwise a fixed height
 * above the feet. Removing the titan first empties and discards all of its seats.
 */
package net.galdelix.entity;

import daot.AttackTitanNapeEntity;
import daot.TestShifterTitanEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_5132;

public class SupporterBeastTitanEntity extends TestShifterTitanEntity {
	public static final String SHIFTER_TAG = "support_catbeast";
	public static final int MAX_GUEST_PASSENGERS = 5;

	/**
	 * Each row is {sideways, forward, up} in blocks from the back anchor; row index is the seat
	 * slot, and the five rows match MAX_GUEST_PASSENGERS.
	 */
	private static final double[][] GUEST_SEATS = {
			{-0.65D, -0.55D, 0.12D},
			{ 0.65D, -0.55D, 0.12D},
			{-0.65D, -1.35D, 0.02D},
			{ 0.65D, -1.35D, 0.02D},
			{ 0.00D, -2.15D, -0.08D}
	};

	public SupporterBeastTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
		super(entityType, level);
	}

	public static class_5132.class_5133 createAttributes() {
		return TestShifterTitanEntity.createAttributes();
	}

	public boolean isShifterPassenger(class_1297 passenger) {
		// With no shifter UUID set, no entity counts as the shifter.
		return this.getShifterUUID() != null && this.getShifterUUID().equals(passenger.method_5667());
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		return this.isShifterPassenger(passenger);
	}

	public boolean isGuestPassenger(class_1657 player) {
		// Compares by identity, so a seat bound to another titan does not count.
		return player.method_5854() instanceof SupporterBeastPassengerSeatEntity seat && seat.getTitan() == this;
	}

	public int getGuestPassengerCount() {
		int count = 0;
		// Empty seats that still exist are not counted here, though findFreeGuestSeat treats them
		// as occupying their slot.
		for (SupporterBeastPassengerSeatEntity seat : this.getGuestSeats()) {
			if (seat.getGuest() != null) {
				count++;
			}
		}
		return count;
	}

	public class_1269 tryMountGuest(class_1657 player, class_1268 hand) {
		// These rejections return PASS so other interaction handlers can still act; the checks
		// further down return FAIL.
		if (hand != class_1268.field_5808 || player.method_21823() || player.method_7325() || !player.method_5805()) {
			return class_1269.field_5811;
		}
		if (!this.method_5805() || this.isDefeated() || this.isTransforming() || this.isDismounting()) {
			return class_1269.field_5814;
		}
		if (this.isGuestPassenger(player)) {
			// An existing guest gets the side-dependent success result and no second seat.
			return class_1269.method_29236(this.method_37908().method_8608());
		}
		if (player.method_5765() || this.isShifterPassenger(player)) {
			return class_1269.field_5811;
		}
		if (this.getGuestPassengerCount() >= MAX_GUEST_PASSENGERS) {
			if (!this.method_37908().method_8608()) {
				// The true flag sends the message to the action bar rather than chat.
				player.method_7353(class_2561.method_43470("Cat Beast Titan already has 5 passengers."), true);
			}
			return class_1269.field_5814;
		}
		// Only the server creates the seat; the client returns success at once.
		if (!this.method_37908().method_8608()) {
			int seatIndex = this.findFreeGuestSeat();
			SupporterBeastPassengerSeatEntity seat = GaldeLixEntities.SUPPORTER_BEAST_PASSENGER_SEAT.method_5883(this.method_37908());
			// findFreeGuestSeat counts every seat in range, even empty ones, so it can return -1
			// while fewer than five guests ride.
			if (seatIndex < 0 || seat == null) {
				return class_1269.field_5814;
			}
			// Slot and titan are set before the seat is added to the world, so its data is already
			// valid on its first tick.
			seat.setSeatIndex(seatIndex);
			seat.setTitan(this);
			class_243 position = this.getGuestSeatPosition(seatIndex);
			seat.method_5808(position.field_1352, position.field_1351, position.field_1350, this.method_36454(), 0.0F);
			this.method_37908().method_8649(seat);
			if (!player.method_5873(seat, true)) {
				// A seat the player could not board is discarded at once so it does not stay
				// behind empty.
				seat.method_31472();
				return class_1269.field_5814;
			}
		}
		return class_1269.method_29236(this.method_37908().method_8608());
	}

	private List<SupporterBeastPassengerSeatEntity> getGuestSeats() {
		// Seats outside the titan's box grown by 32 blocks on each side are not found, so they are
		// neither counted nor discarded with the titan.
		return this.method_37908().method_8390(
				SupporterBeastPassengerSeatEntity.class,
				this.method_5829().method_1014(32.0D),
				seat -> seat.getTitan() == this
		);
	}

	private int findFreeGuestSeat() {
		boolean[] occupied = new boolean[MAX_GUEST_PASSENGERS];
		for (SupporterBeastPassengerSeatEntity seat : this.getGuestSeats()) {
			int index = seat.getSeatIndex();
			// Indices outside 0 to 4, such as an unset -1, are ignored rather than indexing past
			// the array.
			if (index >= 0 && index < occupied.length) {
				occupied[index] = true;
			}
		}
		for (int index = 0; index < occupied.length; index++) {
			if (!occupied[index]) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Turns the slot offset by yaw. At yaw 0, slot 0 lands at anchor + (-0.65, 0.12, -0.55); at
	 * yaw 90, forward is (-1, 0) and right is (0, 1), giving anchor + (0.55, 0.12, -0.65).
	 * seatIndex must be 0 to 4.
	 */
	class_243 getGuestSeatPosition(int seatIndex) {
		double[] seat = GUEST_SEATS[seatIndex];
		class_243 anchor = this.getBackAnchor();
		double yaw = Math.toRadians(this.method_36454());
		double forwardX = -Math.sin(yaw);
		double forwardZ = Math.cos(yaw);
		double rightX = Math.cos(yaw);
		double rightZ = Math.sin(yaw);
		return new class_243(
				anchor.field_1352 + rightX * seat[0] + forwardX * seat[1],
				anchor.field_1351 + seat[2],
				anchor.field_1350 + rightZ * seat[0] + forwardZ * seat[1]
		);
	}

	protected class_243 getBackAnchor() {
		// The client finds the nape through a lookup by this titan's id, while the server holds
		// its own reference.
		AttackTitanNapeEntity nape = this.method_37908().method_8608()
				? AttackTitanNapeEntity.getClientInstance(this.method_5628())
				: this.getNapeEntity();
		// The nape is used only within 16 blocks (a squared distance under 256) and more than 3
		// blocks above the titan's feet; then the anchor is 5.35 below it, otherwise 2.75 above
		// the feet.
		if (nape != null
				&& nape.method_19538().method_1025(this.method_19538()) < 256.0D
				&& nape.method_23318() - this.method_23318() > 3.0D) {
			return nape.method_19538().method_1031(0.0D, -5.35D, 0.0D);
		}
		return this.method_19538().method_1031(0.0D, 2.75D, 0.0D);
	}

	@Override
	public void onPlayerShift(class_1657 player) {
		super.onPlayerShift(player);
		if (this.bossBar != null) {
			this.bossBar.method_5413(class_2561.method_43470("Beast Titan"));
		}
	}

	@Override
	public void method_5650(class_1297.class_5529 reason) {
		// Seats are handled before the base removal while the titan is still in the world, so each
		// seat's getTitan can still match it by id.
		for (SupporterBeastPassengerSeatEntity seat : this.getGuestSeats()) {
			seat.method_5772();
			seat.method_31472();
		}
		super.method_5650(reason);
	}
}
