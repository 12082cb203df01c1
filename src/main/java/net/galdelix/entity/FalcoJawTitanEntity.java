/*
 * Extends the shared shifter titan with a second, winged form in which the titan can fly and carry
 * up to five guest players on separate seat entities. The winged flag, the flight phase and a
 * moving flag live in synced data so the client's animation predicates and the model can read
 * them, while the phase timer and the flight input flags stay on the instance. Ability 1 starts a
 * server-side sequence driven from the tick: crouch, then jump, then powered flight steered by the
 * controlling rider's yaw and the stored inputs. Guests are mounted onto seat entities spawned at
 * offsets around the nape, and those seats are found again by a nearby-entity search rather than
 * kept in a list.
 */
package net.galdelix.entity;

import daot.AttackTitanNapeEntity;
import daot.DismountSmokeHelper;
import daot.ShifterMarkTracker;
import daot.TestShifterTitanEntity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.galdelix.sound.GaldeLixSounds;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Falco Jaw Titan. This class owns whether Falco is in its ground form or its
 * winged-cloak form, along with flight and guest seats.
 */
public class FalcoJawTitanEntity extends TestShifterTitanEntity {
    /**
     * Synced values: the winged flag read by the model and the predicates, the current flight
     * phase (one of the four FLIGHT_ constants), and whether powered flight has forward input,
     * which picks FLYING over FLAP_IDLE.
     */
    private static final class_2940<Boolean> DATA_WINGED_FORM = class_2945.method_12791(FalcoJawTitanEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> DATA_FLIGHT_PHASE = class_2945.method_12791(FalcoJawTitanEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> DATA_FLIGHT_MOVING = class_2945.method_12791(FalcoJawTitanEntity.class, class_2943.field_13323);

    /**
     * Phases advance from 0 to 1 to 2 to 3 only through the tick methods; stopFlying returns any
     * phase to 0.
     */
    private static final int FLIGHT_GROUNDED = 0;
    private static final int FLIGHT_CROUCHING = 1;
    private static final int FLIGHT_JUMPING = 2;
    private static final int FLIGHT_ACTIVE = 3;

    /**
     * Phase lengths in server ticks; flightPhaseTicks counts up to these and is reset to 0 at each
     * phase change.
     */
    private static final int CROUCH_TICKS = 14;
    private static final int JUMP_TICKS = 9;

    /**
     * Guest seat offsets for Falco.
     */
    public static final int MAX_GUEST_PASSENGERS = 5;
    /**
     * Each row is {right, forward, up} relative to the nape anchor, turned by Falco's yaw in
     * getGuestSeatPosition; a negative forward value places the seat behind the nape. The row
     * index is the seat index, so the row count must stay equal to MAX_GUEST_PASSENGERS.
     */
    private static final double[][] GUEST_SEATS = {
            {-0.65, -0.65, 0.10},
            {0.65, -0.65, 0.10},
            {-0.75, -1.35, -0.05},
            {0.75, -1.35, -0.05},
            {0.0, -2.00, -0.15}
    };

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation IDLE_UPPER = RawAnimation.begin().thenLoop("idle_upper");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation WALK_UPPER = RawAnimation.begin().thenLoop("walk_upper");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation RUN_UPPER = RawAnimation.begin().thenLoop("run_upper");
    private static final RawAnimation JUMP = RawAnimation.begin().thenPlayAndHold("jump");
    private static final RawAnimation FALL = RawAnimation.begin().thenLoop("fall");
    private static final RawAnimation HANG = RawAnimation.begin().thenLoop("hang");
    private static final RawAnimation LEFT_HANG = RawAnimation.begin().thenLoop("left_hang");
    private static final RawAnimation RIGHT_HANG = RawAnimation.begin().thenLoop("right_hang");
    private static final RawAnimation HANG_JUMP = RawAnimation.begin().thenPlayAndHold("hang_jump");
    private static final RawAnimation DISMOUNT = RawAnimation.begin().thenLoop("dismount");
    private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack1");
    private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack2");
    private static final RawAnimation CROUCH = RawAnimation.begin().thenPlayAndHold("crounch");
    private static final RawAnimation FLAP_IDLE = RawAnimation.begin().thenLoop("idle_flapwings");
    private static final RawAnimation FLYING = RawAnimation.begin().thenLoop("flying");

    /**
     * Reflective lookup shared by all instances; it is resolved at most once, and a null result is
     * cached too, so a missing method is not searched for again.
     */
    private static volatile Method attackStateMethod;
    private static volatile boolean attackStateMethodResolved;

    /**
     * Server-side counter for the crouch and jump phases; it is neither synced nor saved.
     */
    private int flightPhaseTicks;
    /**
     * Latest inputs from setFlightInput, read each tick by tickPoweredFlight and cleared by
     * stopFlying.
     */
    private boolean ascendingFlightInput;
    private boolean descendingFlightInput;
    private boolean forwardFlightInput;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public FalcoJawTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return TestShifterTitanEntity.createAttributes();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every new Falco starts in ground form and the grounded phase.
        builder.method_56912(DATA_WINGED_FORM, false);
        builder.method_56912(DATA_FLIGHT_PHASE, FLIGHT_GROUNDED);
        builder.method_56912(DATA_FLIGHT_MOVING, false);
    }

    public boolean isWingedForm() {
        return field_6011.method_12789(DATA_WINGED_FORM);
    }

    public void setWingedForm(boolean winged) {
        field_6011.method_12778(DATA_WINGED_FORM, winged);
    }

    public boolean isFlying() {
        return field_6011.method_12789(DATA_FLIGHT_PHASE) == FLIGHT_ACTIVE;
    }

    public void setFlightInput(boolean ascending, boolean descending, boolean forward) {
        this.ascendingFlightInput = ascending;
        this.descendingFlightInput = descending;
        this.forwardFlightInput = forward;
    }

    /**
     * Compares the passenger's UUID with the stored shifter UUID; returns false when no shifter is
     * recorded.
     */
    public boolean isShifterPassenger(class_1297 passenger) {
        UUID shifterUUID = getShifterUUID();
        return shifterUUID != null && shifterUUID.equals(passenger.method_5667());
    }

    /**
     * Counts only seats that currently hold a guest, so an empty seat entity near Falco does not
     * count toward the limit, though findFreeGuestSeat still treats its index as taken.
     */
    public int getGuestPassengerCount() {
        int count = 0;
        for (FalcoJawPassengerSeatEntity seat : getGuestSeats()) {
            if (seat.getGuest() != null) {
                count++;
            }
        }
        return count;
    }

    public boolean isGuestPassenger(class_1657 player) {
        return player.method_5854() instanceof FalcoJawPassengerSeatEntity seat && seat.getFalco() == this;
    }

    /**
     * Checks run in order: hand and form, then the player, then Falco's own state, then a player
     * already seated on this Falco (returned as a success without a new seat), then players who
     * are already riding and the shifter, then the five-guest limit. Only the server spawns a
     * seat; the client returns the same method_29236 result without spawning one.
     */
    public class_1269 tryMountGuest(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808 || !isWingedForm()) {
            return class_1269.field_5811;
        }
        if (player.method_21823() || player.method_7325() || !player.method_5805()) {
            return class_1269.field_5811;
        }
        if (!method_5805() || isDefeated() || isTransforming() || isDismounting()) {
            return class_1269.field_5814;
        }
        if (isGuestPassenger(player)) {
            return class_1269.method_29236(method_37908().method_8608());
        }
        if (player.method_5765() || isShifterPassenger(player)) {
            return class_1269.field_5811;
        }
        // The limit message is sent only from the server side of the call.
        if (getGuestPassengerCount() >= MAX_GUEST_PASSENGERS) {
            if (!method_37908().method_8608()) {
                player.method_7353(class_2561.method_43470("Falco Jaw Titan already has 5 passengers."), true);
            }
            return class_1269.field_5814;
        }
        if (!method_37908().method_8608()) {
            // The seat index is picked before the seat is added; a result of -1 (every index
            // already has a seat entity) fails without adding the seat to the world.
            int seatIndex = findFreeGuestSeat();
            FalcoJawPassengerSeatEntity seat = GaldeLixEntities.FALCO_JAW_PASSENGER_SEAT.method_5883(method_37908());
            if (seatIndex < 0 || seat == null) {
                return class_1269.field_5814;
            }
            seat.setSeatIndex(seatIndex);
            seat.setFalco(this);
            class_243 seatPosition = getGuestSeatPosition(seatIndex);
            // The seat is placed at its computed spot with Falco's yaw before it is added to the
            // world and before the player is mounted.
            seat.method_5808(seatPosition.field_1352, seatPosition.field_1351, seatPosition.field_1350, method_36454(), 0.0F);
            method_37908().method_8649(seat);
            // If mounting fails, the newly added seat is removed with method_31472, so no empty
            // seat is left behind.
            if (!player.method_5873(seat, true)) {
                seat.method_31472();
                return class_1269.field_5814;
            }
        }
        return class_1269.method_29236(method_37908().method_8608());
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // In winged form only the shifter rides Falco directly; guests use seat entities.
        if (!isWingedForm()) {
            return super.method_5818(passenger);
        }

        return isShifterPassenger(passenger);
    }

    private int getGuestSeatEntityCount() {
        return getGuestSeats().size();
    }

    /**
     * Searches entities inside Falco's bounding box grown by 32.0 and keeps the seats linked to
     * this Falco; a seat outside that box is neither counted nor reused.
     */
    private List<FalcoJawPassengerSeatEntity> getGuestSeats() {
        return method_37908().method_8390(FalcoJawPassengerSeatEntity.class,
                method_5829().method_1014(32.0D),
                seat -> seat.getFalco() == this);
    }

    /**
     * Marks each index used by a nearby seat, ignoring indices outside 0..4, and returns the
     * lowest unused index, or -1 if all are used. Example: seats at 0, 1 and 3 give 2.
     */
    private int findFreeGuestSeat() {
        boolean[] occupied = new boolean[MAX_GUEST_PASSENGERS];
        for (FalcoJawPassengerSeatEntity seat : getGuestSeats()) {
            int index = seat.getSeatIndex();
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
     * Turns a seat's {right, forward, up} offset into world space with forward = (-sin yaw, cos
     * yaw) and right = (cos yaw, sin yaw). Example at yaw 0: seat 0 {-0.65, -0.65, 0.10} lands at
     * anchor + (-0.65, 0.10, -0.65); at yaw 90 the same seat lands at anchor + (0.65, 0.10,
     * -0.65). seatIndex must be in 0..4.
     */
    class_243 getGuestSeatPosition(int seatIndex) {
        double[] seat = GUEST_SEATS[seatIndex];
        class_243 anchor = getNapeAnchor();
        double yaw = Math.toRadians(method_36454());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);
        return new class_243(
                anchor.field_1352 + rightX * seat[0] + forwardX * seat[1],
                anchor.field_1351 + seat[2],
                anchor.field_1350 + rightZ * seat[0] + forwardZ * seat[1]);
    }

    /**
     * Uses the nape entity's position (looked up by this entity's id on the client, or the
     * server's own nape) only when it lies within 16 blocks, since 256 is a squared distance;
     * otherwise it falls back to a point 8.33 above Falco.
     */
    private class_243 getNapeAnchor() {
        AttackTitanNapeEntity nape = method_37908().method_8608()
                ? AttackTitanNapeEntity.getClientInstance(method_5628())
                : getNapeEntity();
        if (nape != null && nape.method_19538().method_1025(method_19538()) < 256.0) {
            return nape.method_19538();
        }
        return method_19538().method_1031(0.0D, 8.33D, 0.0D);
    }

    @Override
    public void triggerJump(class_1657 player) {
        // Outside active flight, including the crouch and jump phases, the normal jump handling
        // still runs.
        if (isWingedForm() && isFlying()) {
            // Powered flight owns vertical movement while the wings are active.
            return;
        }
        super.triggerJump(player);
    }

    @Override
    public void triggerAbility(int abilityNumber) {
        // In winged form ability 1 is a toggle: from the grounded phase it starts the crouch, and
        // from the crouch, jump or flight phase it calls stopFlying. The client makes no change,
        // since phases advance only on the server.
        if (abilityNumber == 1 && isWingedForm()) {
            if (method_37908().method_8608()) {
                return;
            }
            if (field_6011.method_12789(DATA_FLIGHT_PHASE) != FLIGHT_GROUNDED) {
                stopFlying();
                return;
            }
            field_6011.method_12778(DATA_FLIGHT_PHASE, FLIGHT_CROUCHING);
            field_6011.method_12778(DATA_FLIGHT_MOVING, false);
            flightPhaseTicks = 0;
            setLatchRequested(false);
            // Keeps 15% of horizontal speed and zeroes vertical speed as the crouch begins.
            method_18799(method_18798().method_18805(0.15D, 0.0D, 0.15D));
            return;
        }
        super.triggerAbility(abilityNumber);
    }

    @Override
    public void method_6091(class_243 travelVector) {
        // The travel vector is ignored here; outside the active phase, normal travel still runs
        // even in winged form.
        if (isWingedForm() && isFlying()) {
            // Falco's cloak flight already sets its own velocity in tickPoweredFlight().
            method_5784(class_1313.field_6308, method_18798());
            return;
        }
        super.method_6091(travelVector);
    }

    @Override
    public void method_5773() {
        // In winged form, guests riding Falco directly are moved onto seats before the normal tick
        // runs, and flight phases advance after it; both steps run only on the server.
        if (!method_37908().method_8608() && isWingedForm()) {
            migrateLegacyDirectGuests();
        }
        super.method_5773();
        if (method_37908().method_8608() || !isWingedForm()) {
            return;
        }

        int phase = field_6011.method_12789(DATA_FLIGHT_PHASE);
        if (phase == FLIGHT_CROUCHING) {
            tickCrouchTakeoff();
        } else if (phase == FLIGHT_JUMPING) {
            tickJumpTakeoff();
        } else if (phase == FLIGHT_ACTIVE) {
            tickPoweredFlight();
        }
    }

    /**
     * Iterates over a copy because passengers are taken off during the loop. Non-shifter players
     * are taken off with method_5848 and remounted through tryMountGuest, which leaves them
     * unmounted if it fails; seat entities riding Falco directly are linked to it and then taken
     * off.
     */
    private void migrateLegacyDirectGuests() {
        for (class_1297 passenger : List.copyOf(method_5685())) {
            if (passenger instanceof class_1657 player && !isShifterPassenger(player)) {
                player.method_5848();
                tryMountGuest(player, class_1268.field_5808);
            } else if (passenger instanceof FalcoJawPassengerSeatEntity seat) {
                seat.setFalco(this);
                seat.method_5848();
            }
        }
    }

    /**
     * Each of the 14 crouch ticks halves horizontal speed and keeps vertical speed at 0 or below.
     * On the 14th tick Falco enters the jump phase: horizontal speed drops to 20%, 1.55 is added
     * upward, and method_5875 is passed false.
     */
    private void tickCrouchTakeoff() {
        flightPhaseTicks++;
        class_243 movement = method_18798();
        method_18800(movement.field_1352 * 0.5D, Math.min(movement.field_1351, 0.0D), movement.field_1350 * 0.5D);
        if (flightPhaseTicks < CROUCH_TICKS) {
            return;
        }

        flightPhaseTicks = 0;
        field_6011.method_12778(DATA_FLIGHT_PHASE, FLIGHT_JUMPING);
        method_5875(false);
        method_18799(method_18798().method_18805(0.20D, 0.0D, 0.20D).method_1031(0.0D, 1.55D, 0.0D));
        // field_6007 is set after each direct velocity write in the flight code.
        this.field_6007 = true;
    }

    /**
     * Waits 9 ticks while the launch carries Falco up, then enters active flight, passes true to
     * method_5875 and scales velocity by 0.65 horizontally and 0.35 vertically. Example: an upward
     * speed of 1.0 at that moment becomes 0.35.
     */
    private void tickJumpTakeoff() {
        flightPhaseTicks++;
        if (flightPhaseTicks < JUMP_TICKS) {
            return;
        }

        flightPhaseTicks = 0;
        field_6011.method_12778(DATA_FLIGHT_PHASE, FLIGHT_ACTIVE);
        field_6011.method_12778(DATA_FLIGHT_MOVING, false);
        method_5875(true);
        method_18799(method_18798().method_18805(0.65D, 0.35D, 0.65D));
        this.field_6007 = true;
    }

    /**
     * Runs each server tick in active flight. With no controlling rider, speed decays by 0.94
     * horizontally and 0.80 vertically per tick. With a rider, horizontal speed eases 38% of the
     * way toward a target of 8.5 along the rider's flat look direction plus 1.4 times the strafe
     * input sideways, capped at a length of 9; without forward input it decays by 0.68 instead.
     */
    private void tickPoweredFlight() {
        // Dismounting ends flight at once.
        if (isDismounting()) {
            stopFlying();
            return;
        }

        method_5875(true);
        method_38785();

        class_1309 controller = method_5642();
        if (controller == null) {
            field_6011.method_12778(DATA_FLIGHT_MOVING, false);
            method_18799(method_18798().method_18805(0.94D, 0.80D, 0.94D));
            return;
        }

        // While a rider exists, their current camera yaw owns Falco's yaw.
        snapYawToRider(controller.method_36454());

        float strafeInput = controller.field_6212;
        class_243 current = method_18798();
        double nextX;
        double nextZ;

        if (forwardFlightInput) {
            class_243 look = controller.method_5720();
            class_243 forward = new class_243(look.field_1352, 0.0D, look.field_1350);
            // Looking nearly straight up or down leaves almost no horizontal look direction, so
            // forward falls back to one built from yaw.
            if (forward.method_1027() < 0.0001D) {
                double yaw = Math.toRadians(controller.method_36454());
                forward = new class_243(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            }
            forward = forward.method_1029();

            double yaw = Math.toRadians(controller.method_36454());
            class_243 right = new class_243(Math.cos(yaw), 0.0D, Math.sin(yaw));
            class_243 desiredHorizontal = forward.method_1021(8.50D)
                    .method_1019(right.method_1021(strafeInput * 1.40D));

            // Example: a strafe input of 1 gives a length of sqrt(8.5² + 1.4²) ≈ 8.61, which is
            // under the cap; only longer targets are scaled down to 9.
            double desiredLength = desiredHorizontal.method_37267();
            if (desiredLength > 9.0D) {
                desiredHorizontal = desiredHorizontal.method_1021(9.0D / desiredLength);
            }

            // Ease toward the requested velocity instead of snapping to it.
            nextX = current.field_1352 + (desiredHorizontal.field_1352 - current.field_1352) * 0.38D;
            nextZ = current.field_1350 + (desiredHorizontal.field_1350 - current.field_1350) * 0.38D;
            field_6011.method_12778(DATA_FLIGHT_MOVING, true);
        } else {
            nextX = current.field_1352 * 0.68D;
            nextZ = current.field_1350 * 0.68D;
            field_6011.method_12778(DATA_FLIGHT_MOVING, false);
        }

        double nextY;
        // Holding both or neither counts as no vertical input and decays vertical speed by 0.80.
        // Example: from 0 toward 1.10, one tick gives 0.242.
        if (ascendingFlightInput != descendingFlightInput) {
            double verticalTarget = ascendingFlightInput ? 1.10D : -1.10D;
            nextY = current.field_1351 + (verticalTarget - current.field_1351) * 0.22D;
        } else {
            nextY = current.field_1351 * 0.80D;
        }

        method_18800(nextX, nextY, nextZ);
        this.field_6007 = true;
    }

    /**
     * Resets Falco to the grounded phase, clears the inputs and the timer, and passes false to
     * method_5875, reversing the true passed during flight.
     */
    private void stopFlying() {
        field_6011.method_12778(DATA_FLIGHT_PHASE, FLIGHT_GROUNDED);
        field_6011.method_12778(DATA_FLIGHT_MOVING, false);
        flightPhaseTicks = 0;
        ascendingFlightInput = false;
        descendingFlightInput = false;
        forwardFlightInput = false;
        method_5875(false);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        // The shifter is recorded and mounted before the super call; in winged form method_5818
        // accepts this player only because the UUID is already stored.
        setShifterUUID(player.method_5667());
        player.method_5873(this, true);
        if (player instanceof class_3222 serverPlayer) {
            ShifterMarkTracker.markEntered(serverPlayer, this);
        }

        // Server only: smoke handling, cancelling any pending dismount for this player, and the
        // roar at volume 2.0.
        if (!method_37908().method_8608()) {
            DismountSmokeHelper.onShifterSpawn(this);
            DismountSmokeHelper.cancelPendingDismount(player.method_5667());
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    GaldeLixSounds.FALCO_ROAR, class_3419.field_15251, 2.0F, 1.0F);
        }

        super.onPlayerShift(player);
        // The boss bar name is set after the super call, and only when bossBar exists at that
        // point.
        if (bossBar != null) {
            bossBar.method_5413(class_2561.method_43470("Falco Jaw Titan"));
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Only the winged flag is stored; the flight phase, timer and inputs are not.
        tag.method_10556("FalcoWingedForm", isWingedForm());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Loading always ends in the grounded phase, even if Falco was flying when saved.
        setWingedForm(tag.method_10577("FalcoWingedForm"));
        stopFlying();
    }

    /**
     * Two controllers with a 6-tick transition: in ground form, 'movement' plays the full-body
     * clips and 'action' the upper-body ones; in winged form only 'movement' runs.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 6, this::movementPredicate));
        controllers.add(new AnimationController<>(this, "action", 6, this::actionPredicate));
    }

    /**
     * Speed is reset to 1.0 on each call so the 1.15 set for walking and running does not carry
     * over to other clips.
     */
    private PlayState movementPredicate(AnimationState<GeoAnimatable> state) {
        state.getController().setAnimationSpeed(1.0D);
        if (isWingedForm()) {
            return wingMovementPredicate(state);
        }
        return groundMovementPredicate(state);
    }

    /**
     * Checks run in priority order and the first match wins, so dismounting beats hanging and
     * hanging beats jumping or falling. Attacks are not played here but by the action controller.
     */
    private PlayState groundMovementPredicate(AnimationState<GeoAnimatable> state) {
        if (isDismounting()) {
            return state.setAndContinue(DISMOUNT);
        }
        if (isHangJumping()) {
            return state.setAndContinue(HANG_JUMP);
        }
        RawAnimation hang = resolveHangAnimation();
        if (hang != null) {
            return state.setAndContinue(hang);
        }
        if (isJumpingForAnim()) {
            return state.setAndContinue(JUMP);
        }
        if (isFallingForAnim()) {
            return state.setAndContinue(FALL);
        }
        if (!isMoving()) {
            return state.setAndContinue(IDLE);
        }
        state.getController().setAnimationSpeed(1.15D);
        return state.setAndContinue(method_5624() ? RUN : WALK);
    }

    private PlayState wingMovementPredicate(AnimationState<GeoAnimatable> state) {
        // Flight phases are checked first, so none of the ground states apply in the air; after
        // that the order matches the ground predicate, with attacks added because the action
        // controller is stopped in this form.
        int phase = field_6011.method_12789(DATA_FLIGHT_PHASE);
        if (phase == FLIGHT_CROUCHING) {
            return state.setAndContinue(CROUCH);
        }
        if (phase == FLIGHT_JUMPING) {
            return state.setAndContinue(JUMP);
        }
        if (phase == FLIGHT_ACTIVE) {
            return state.setAndContinue(field_6011.method_12789(DATA_FLIGHT_MOVING) ? FLYING : FLAP_IDLE);
        }
        if (isDismounting()) {
            return state.setAndContinue(DISMOUNT);
        }
        if (isHangJumping()) {
            return state.setAndContinue(HANG_JUMP);
        }
        RawAnimation hang = resolveHangAnimation();
        if (hang != null) {
            return state.setAndContinue(hang);
        }
        // An attack number other than 1 or 2 falls through to the jump, fall and walk checks.
        if (isAttackAnimationActive()) {
            int attack = getAttackNumber();
            if (attack == 1) {
                return state.setAndContinue(ATTACK_1);
            }
            if (attack == 2) {
                return state.setAndContinue(ATTACK_2);
            }
        }
        if (isJumpingForAnim()) {
            return state.setAndContinue(JUMP);
        }
        if (isFallingForAnim()) {
            return state.setAndContinue(FALL);
        }
        if (!isMoving()) {
            return state.setAndContinue(IDLE);
        }
        return state.setAndContinue(method_5624() ? RUN : WALK);
    }

    private PlayState actionPredicate(AnimationState<GeoAnimatable> state) {
        state.getController().setAnimationSpeed(1.0D);
        if (isWingedForm()) {
            // Stopping this controller leaves all animation in winged form to the movement
            // controller.
            return PlayState.STOP;
        }
        if (isDismounting()) {
            return state.setAndContinue(DISMOUNT);
        }
        if (isHangJumping()) {
            return state.setAndContinue(HANG_JUMP);
        }
        RawAnimation hang = resolveHangAnimation();
        if (hang != null) {
            return state.setAndContinue(hang);
        }
        if (isAttackAnimationActive()) {
            int attack = getAttackNumber();
            if (attack == 1) {
                return state.setAndContinue(ATTACK_1);
            }
            if (attack == 2) {
                return state.setAndContinue(ATTACK_2);
            }
        }
        if (isJumpingForAnim()) {
            return state.setAndContinue(JUMP);
        }
        if (isFallingForAnim()) {
            return state.setAndContinue(FALL);
        }
        if (!isMoving()) {
            // Upper-body clips here pair with the full-body clips the movement controller picks
            // for the same state.
            return state.setAndContinue(IDLE_UPPER);
        }
        state.getController().setAnimationSpeed(1.15D);
        return state.setAndContinue(method_5624() ? RUN_UPPER : WALK_UPPER);
    }

    /**
     * Looks up the attack-state method by name once, so the real attack state
     * is used when such a method exists.
     */
    private boolean isAttackAnimationActive() {
        // Double-checked lookup: the volatile flag is read without a lock, and only the first
        // caller resolves the method inside the class lock, using the runtime class of whichever
        // instance arrives first. A failed call or a non-Boolean result reads as not attacking.
        Method method = attackStateMethod;
        if (!attackStateMethodResolved) {
            synchronized (FalcoJawTitanEntity.class) {
                if (!attackStateMethodResolved) {
                    method = resolveAttackStateMethod(getClass());
                    attackStateMethod = method;
                    attackStateMethodResolved = true;
                } else {
                    method = attackStateMethod;
                }
            }
        }
        if (method == null) {
            return false;
        }
        try {
            return (Boolean) method.invoke(this);
        } catch (ReflectiveOperationException | ClassCastException ignored) {
            return false;
        }
    }

    /**
     * Prefers a public isTitanAttacking() over a public isAttacking(); getMethod also finds
     * inherited public methods, and null means neither exists.
     */
    private static Method resolveAttackStateMethod(Class<?> entityClass) {
        try {
            return entityClass.getMethod("isTitanAttacking");
        } catch (NoSuchMethodException ignored) {
            try {
                return entityClass.getMethod("isAttacking");
            } catch (NoSuchMethodException unavailable) {
                return null;
            }
        }
    }

    /**
     * Picks a hang clip from the latch surface normal: the wall face points the opposite way, and
     * its dot product with Falco's yaw forward shows whether the wall is ahead, within 45 degrees
     * (a dot above about 0.707). Otherwise the sign of the cross product picks the side.
     */
    private RawAnimation resolveHangAnimation() {
        if (!isLatched()) {
            return null;
        }
        float normalX = getLatchNormalX();
        float normalZ = getLatchNormalZ();
        // A zero normal gives no direction to face, so no hang clip is chosen.
        if (normalX == 0.0F && normalZ == 0.0F) {
            return null;
        }

        double faceX = -normalX;
        double faceZ = -normalZ;
        double yaw = Math.toRadians(method_36454());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double dot = forwardX * faceX + forwardZ * faceZ;
        if (dot > Math.cos(Math.toRadians(45.0D))) {
            return HANG;
        }

        // Example at yaw 0: normal (1, 0) gives face (-1, 0), dot 0 and cross 1, so RIGHT_HANG;
        // normal (-1, 0) gives cross -1, which becomes LEFT_HANG in winged form and plain HANG in
        // ground form.
        double cross = forwardX * faceZ - forwardZ * faceX;
        if (cross > 0.0D) {
            return RIGHT_HANG;
        }
        return isWingedForm() ? LEFT_HANG : HANG;
    }
}
