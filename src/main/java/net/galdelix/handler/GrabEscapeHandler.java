/*
 * Runs the server side of escaping a titan grab. A grab-escape request builds a five-key sequence
 * and stores it by player UUID. Each prompt shows a key as a title and sends an enabling challenge
 * packet, and client inputs arrive through handleChallengeInput. The end-of-tick pass advances
 * prompts, enforces deadlines and drops challenges whose player or grab is gone. Completing every
 * key releases the player, launches them, damages nearby titans and plays effects. Emergency and
 * rescue calls skip the challenge and release at once.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.FemaleTitanEntity;
import daot.GrabbingTitan;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;
import net.galdelix.network.GrabEscapeChallengePacket;
import net.galdelix.network.GrabEscapeInputPacket;
import net.galdelix.network.GrabEscapePacket;
import net.galdelix.util.TitanUtil;

public final class GrabEscapeHandler {
    private static final String GRABBED_TAG = "dannys-aot:being_grabbed";
    private static final double TITAN_SEARCH_RADIUS = 64.0D;
    private static final double ESCAPE_DAMAGE_RADIUS = 5.0D;
    private static final float ESCAPE_DAMAGE = 8.0F;

    /**
     * Holds at most one challenge per player UUID. Complete, fail, cancel, emergency, rescue and
     * disconnect all remove the entry, and handleGrabEscape ignores new requests while one exists.
     */
    private static final Map<UUID, EscapeChallenge> ACTIVE_CHALLENGES = new HashMap<>();
    private static final double UPWARD_VELOCITY = 2.0D;
    private static final double HORIZONTAL_VELOCITY = 1.5D;
    private static final int CHALLENGE_LENGTH = 5;
    /**
     * Ticks a prompt stays open: a prompt shown at tick 100 accepts input up to and including tick
     * 114.
     */
    private static final int INPUT_WINDOW_TICKS = 14;
    /**
     * Pause after a correct key before the next prompt, also used as the display time of the green
     * feedback title.
     */
    private static final int CORRECT_FEEDBACK_TICKS = 4;

    private GrabEscapeHandler() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(GrabEscapeHandler::tickChallenges);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ACTIVE_CHALLENGES.remove(handler.field_14140.method_5667()));
    }

    public static void handleGrabEscape(class_3222 player, String retryKeyName) {
        if (player == null || player.method_37908() == null
                || ACTIVE_CHALLENGES.containsKey(player.method_5667())) {
            return;
        }

        GrabContext grab = findGrabContext(player);
        if (grab == null) {
            player.method_7353(class_2561.method_43470("You are not being grabbed by a Titan."), true);
            return;
        }

        // Random key sequence without the same key twice in a row
        int[] sequence = new int[CHALLENGE_LENGTH];
        int previous = -1;
        for (int i = 0; i < sequence.length; i++) {
            int next;
            // Redraws until the key differs from the previous one. previous starts at -1, so the
            // first key has no earlier key to avoid. A sequence such as 2, 0, 2, 3, 1 is possible,
            // but 2, 2 never is.
            do {
                next = player.method_59922().method_43048(4);
            } while (next == previous);

            sequence[i] = next;
            previous = next;
        }

        EscapeChallenge challenge = new EscapeChallenge(player, grab, sequence,
                sanitizeRetryKeyName(retryKeyName));
        ACTIVE_CHALLENGES.put(player.method_5667(), challenge);
        showNextPrompt(challenge, player.method_5682().method_3780());
    }

    /**
     * Gives the full escape at once, with launch, damage and effects, and closes any open
     * challenge on the client. Returns false when the player or level is null or no grab is found.
     */
    public static boolean tryEmergencyEscape(class_3222 player) {
        if (player == null || player.method_37908() == null) {
            return false;
        }

        GrabContext grab = findGrabContext(player);
        if (grab == null) {
            return false;
        }

        EscapeChallenge challenge = ACTIVE_CHALLENGES.remove(player.method_5667());
        if (challenge != null) {
            ServerPlayNetworking.send(player, new GrabEscapeChallengePacket(false));
        }

        performEscape(player, grab);
        return true;
    }

    /**
     * Like tryEmergencyEscape but also requires method_5805 to be true, and it only releases the
     * player and plays effects, with no launch or area damage.
     */
    public static boolean tryRescueRelease(class_3222 player) {
        if (player == null || player.method_37908() == null || !player.method_5805()) {
            return false;
        }

        GrabContext grab = findGrabContext(player);
        if (grab == null) {
            return false;
        }

        EscapeChallenge challenge = ACTIVE_CHALLENGES.remove(player.method_5667());
        if (challenge != null) {
            ServerPlayNetworking.send(player, new GrabEscapeChallengePacket(false));
        }

        forceRelease(grab, player);
        createEscapeEffects(player);
        player.method_7353(class_2561.method_43470("A teammate's Rescue Line freed you!"), true);
        return true;
    }

    public static boolean isGrabbed(class_3222 player) {
        return player != null && findGrabContext(player) != null;
    }

    /**
     * Ignores inputs outside 0 to 3, inputs from players with no challenge, and inputs during the
     * feedback pause after a correct key.
     */
    public static void handleChallengeInput(class_3222 player, int pressedKey) {
        if (pressedKey < 0 || pressedKey > 3) {
            return;
        }

        EscapeChallenge challenge = ACTIVE_CHALLENGES.get(player.method_5667());
        if (challenge == null || challenge.waitingForNextPrompt) {
            return;
        }

        int currentTick = player.method_5682().method_3780();
        // Lateness is checked before the grab, so a late key after the grab has ended reports TOO
        // SLOW instead of cancelling quietly.
        if (currentTick > challenge.deadlineTick) {
            failChallenge(challenge, "TOO SLOW", retryInstruction(challenge));
            return;
        }

        if (!isStillGrabbed(challenge)) {
            cancelChallenge(challenge);
            return;
        }

        int expectedKey = challenge.sequence[challenge.sequenceIndex];
        if (pressedKey != expectedKey) {
            // A wrong key ends the whole challenge at once. The title shows the expected key and
            // the subtitle shows the key that was pressed.
            failChallenge(
                    challenge,
                    "[ " + GrabEscapeInputPacket.getKeyName(expectedKey) + " ]",
                    "Pressed " + GrabEscapeInputPacket.getKeyName(pressedKey)
                            + " - press " + challenge.retryKeyName + " to try again"
            );
            return;
        }

        showTitle(
                player,
                keyTitle(expectedKey, class_124.field_1060),
                class_2561.method_43470((challenge.sequenceIndex + 1) + "/" + CHALLENGE_LENGTH)
                        .method_27692(class_124.field_1060),
                CORRECT_FEEDBACK_TICKS
        );

        // The next prompt comes from tickChallenges, which creates the pause: a correct key at
        // tick 110 schedules the next prompt for tick 114. After the fifth key the index reaches
        // 5, and the tick pass completes the challenge instead.
        challenge.sequenceIndex++;
        challenge.waitingForNextPrompt = true;
        challenge.nextPromptTick = currentTick + CORRECT_FEEDBACK_TICKS;
    }

    private static void tickChallenges(MinecraftServer server) {
        if (ACTIVE_CHALLENGES.isEmpty()) {
            return;
        }

        // Iterates over a copy because cancel, complete and fail remove entries from the HashMap
        // during the loop.
        for (EscapeChallenge challenge : List.copyOf(ACTIVE_CHALLENGES.values())) {
            class_3222 player = challenge.player;
            if (player.method_31481() || !player.method_5805() || player.method_5682() != server
                    || !isStillGrabbed(challenge)) {
                cancelChallenge(challenge);
                continue;
            }

            int currentTick = server.method_3780();
            if (challenge.waitingForNextPrompt && currentTick >= challenge.nextPromptTick) {
                if (challenge.sequenceIndex >= CHALLENGE_LENGTH) {
                    completeChallenge(challenge);
                } else {
                    showNextPrompt(challenge, currentTick);
                }
            } else if (!challenge.waitingForNextPrompt && currentTick > challenge.deadlineTick) {
                failChallenge(challenge, "TOO SLOW", retryInstruction(challenge));
            }
        }
    }

    private static void showNextPrompt(EscapeChallenge challenge, int currentTick) {
        challenge.waitingForNextPrompt = false;
        // Each prompt gets a fresh window from the tick it is shown. The enabling packet also
        // re-arms client capture, which stops after every key sent.
        challenge.deadlineTick = currentTick + INPUT_WINDOW_TICKS;

        int expectedKey = challenge.sequence[challenge.sequenceIndex];
        ServerPlayNetworking.send(challenge.player, new GrabEscapeChallengePacket(true));
        showTitle(
                challenge.player,
                keyTitle(expectedKey, class_124.field_1054),
                class_2561.method_43470((challenge.sequenceIndex + 1) + "/" + CHALLENGE_LENGTH + "  PRESS QUICKLY")
                        .method_27692(class_124.field_1080),
                INPUT_WINDOW_TICKS
        );
    }

    /**
     * The entry is removed and client capture is disabled before the final grab check. A grab that
     * ended during the last pause therefore closes the challenge with no escape.
     */
    private static void completeChallenge(EscapeChallenge challenge) {
        ACTIVE_CHALLENGES.remove(challenge.player.method_5667());
        ServerPlayNetworking.send(challenge.player, new GrabEscapeChallengePacket(false));

        if (!isStillGrabbed(challenge)) {
            return;
        }

        performEscape(challenge.player, challenge.grab);
        showTitle(
                challenge.player,
                class_2561.method_43470("ESCAPED").method_27695(class_124.field_1060, class_124.field_1067),
                class_2561.method_43473(),
                16
        );
    }

    /**
     * Failing never releases the player. They stay grabbed and can start a new challenge with the
     * retry key named in the subtitle.
     */
    private static void failChallenge(EscapeChallenge challenge, String title, String subtitle) {
        ACTIVE_CHALLENGES.remove(challenge.player.method_5667());
        ServerPlayNetworking.send(challenge.player, new GrabEscapeChallengePacket(false));
        showTitle(
                challenge.player,
                class_2561.method_43470(title).method_27695(class_124.field_1061, class_124.field_1067),
                class_2561.method_43470(subtitle).method_27692(class_124.field_1061),
                16
        );
    }

    private static void cancelChallenge(EscapeChallenge challenge) {
        ACTIVE_CHALLENGES.remove(challenge.player.method_5667());
        ServerPlayNetworking.send(challenge.player, new GrabEscapeChallengePacket(false));
    }

    private static class_2561 keyTitle(int key, class_124 color) {
        return class_2561.method_43470("[ " + GrabEscapeInputPacket.getKeyName(key) + " ]")
                .method_27695(color, class_124.field_1067);
    }

    private static String retryInstruction(EscapeChallenge challenge) {
        return "Press " + challenge.retryKeyName + " to try again";
    }

    /**
     * Produces the key label for retry hints. A null name, or one that is empty after stripping,
     * becomes "Grab Escape". Longer names keep their first 32 characters, so a 40-character name
     * is cut to characters 0 to 31.
     */
    private static String sanitizeRetryKeyName(String keyName) {
        if (keyName == null) {
            return "Grab Escape";
        }

        // Strip formatting codes and cap the length
        String cleaned = keyName.replace("\u00a7", "").strip();
        if (cleaned.isEmpty()) {
            return "Grab Escape";
        }

        return cleaned.length() > 32 ? cleaned.substring(0, 32) : cleaned;
    }

    /**
     * Sends three packets through field_13987 in order: a class_5905 with stayTicks as its middle
     * value, then the title, then the subtitle.
     */
    private static void showTitle(class_3222 player, class_2561 title, class_2561 subtitle, int stayTicks) {
        player.field_13987.method_14364(new class_5905(0, stayTicks, 0));
        player.field_13987.method_14364(new class_5904(title));
        player.field_13987.method_14364(new class_5903(subtitle));
    }

    private static void performEscape(class_3222 player, GrabContext grab) {
        // Read before forceRelease calls method_5848. True gives 2.0 upward and 1.5 horizontal
        // speed, false gives 1.5 and 1.2.
        boolean wasFullyGrabbed = player.method_5765();

        playEscapeAnimation(player);
        forceRelease(grab, player);
        applyEscapeVelocity(player, wasFullyGrabbed);
        applyAreaDamage(player, grab.grabber);
        createEscapeEffects(player);
        player.method_7353(class_2561.method_43470("Escaped from Titan grab!"), true);
    }

    /**
     * The vehicle is captured before any release step. A GrabbingTitan gets the dismount toggle
     * itself, while for a shifter titan it goes to the seat the player was riding.
     */
    private static void forceRelease(GrabContext grab, class_3222 player) {
        class_1297 vehicle = player.method_5854();

        if (grab.grabber instanceof GrabbingTitan titan) {
            titan.cancelEating();
            // Dismount is allowed only around the method_5848 call and switched back straight
            // after.
            setDismountAllowed(grab.grabber, true);
            player.method_5848();
            setDismountAllowed(grab.grabber, false);
            player.method_5738(GRABBED_TAG);
            player.method_5648(false);
        } else {
            releaseShifterGrab(grab.grabber);
            setDismountAllowed(vehicle, true);
            player.method_5848();
            setDismountAllowed(vehicle, false);
            player.method_5738(GRABBED_TAG);
            player.method_5648(false);
        }

        player.method_5848();
    }

    /**
     * Resets the grabbed id to -1 on all four shifter types and the grab phase to 0 on three of
     * them; BeastTitanEntity gets no phase call. Any other entity is left untouched.
     */
    private static void releaseShifterGrab(class_1297 titan) {
        if (titan instanceof AttackTitanEntity attack) {
            attack.releaseGrabbedEntity();
            attack.setGrabbedEntityId(-1);
            attack.setGrabPhase(0);
        } else if (titan instanceof ArmoredTitanEntity armored) {
            armored.releaseGrabbedEntity();
            armored.setGrabbedEntityId(-1);
            armored.setGrabPhase(0);
        } else if (titan instanceof FemaleTitanEntity female) {
            female.releaseGrabbedEntity();
            female.setGrabbedEntityId(-1);
            female.setGrabPhase(0);
        } else if (titan instanceof BeastTitanEntity beast) {
            beast.releaseGrabbedEntity();
            beast.setGrabbedEntityId(-1);
        }
    }

    // Looked up by name, since not every grabbing entity offers this setter
    private static void setDismountAllowed(class_1297 entity, boolean allowed) {
        // A null vehicle makes this a no-op. getMethod finds only public methods, inherited ones
        // included, and lookup or invocation failures are ignored.
        if (entity == null) {
            return;
        }
        try {
            Method setter = entity.getClass().getMethod("setDismountAllowed", boolean.class);
            setter.invoke(entity, allowed);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Tries the cheapest checks first: the vehicle as a GrabbingTitan, then a grab seat whose
     * parent is a shifter titan, then a scan of the player's box grown by TITAN_SEARCH_RADIUS for
     * an entity whose target id equals the player's method_5628.
     */
    private static GrabContext findGrabContext(class_3222 player) {
        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof GrabbingTitan) {
            return new GrabContext(vehicle, vehicle);
        }

        // getGrabSeatParent returns null for a null or non-seat vehicle, and
        // isShifterGrabber(null) is false, so these cases fall through to the scan.
        class_1297 vehicleParent = getGrabSeatParent(vehicle);
        if (isShifterGrabber(vehicleParent)) {
            return new GrabContext(vehicleParent, vehicle);
        }

        class_238 searchBox = player.method_5829().method_1014(TITAN_SEARCH_RADIUS);
        for (class_1309 entity : player.method_37908().method_18467(class_1309.class, searchBox)) {
            if (entity instanceof GrabbingTitan titan && titan.getEatingTargetId() == player.method_5628()) {
                return new GrabContext(entity, vehicle);
            }
            if (isShifterGrabber(entity) && getGrabbedEntityId(entity) == player.method_5628()) {
                return new GrabContext(entity, vehicle);
            }
        }

        // An unclaimed player without GRABBED_TAG counts as not grabbed.
        if (!player.method_5752().contains(GRABBED_TAG)) {
            return null;
        }

        // Tagged as grabbed but no grabber claims the player: take the nearest busy one
        GrabContext closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (class_1309 entity : player.method_37908().method_18467(class_1309.class, searchBox)) {
            // Busy means eating for a GrabbingTitan, or a grabbed id other than -1 for a shifter.
            // The smallest method_5858 value wins, and both checks share one running minimum.
            if (entity instanceof GrabbingTitan titan && titan.isEating() && entity.method_5858(player) < closestDistance) {
                closestDistance = entity.method_5858(player);
                closest = new GrabContext(entity, vehicle);
            }
            if (isShifterGrabber(entity) && getGrabbedEntityId(entity) != -1
                    && entity.method_5858(player) < closestDistance) {
                closestDistance = entity.method_5858(player);
                closest = new GrabContext(entity, vehicle);
            }
        }

        return closest;
    }

    /**
     * A grabber that is removed, fails method_5805 or is in another level means false. Riding the
     * grabber or its seat, or carrying GRABBED_TAG, means true. Otherwise the grabber's target id
     * must still equal the player's method_5628.
     */
    private static boolean isStillGrabbed(EscapeChallenge challenge) {
        class_3222 player = challenge.player;
        class_1297 grabber = challenge.grab.grabber;
        if (grabber.method_31481() || !grabber.method_5805() || grabber.method_37908() != player.method_37908()) {
            return false;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle == grabber || getGrabSeatParent(vehicle) == grabber) {
            return true;
        }
        if (player.method_5752().contains(GRABBED_TAG)) {
            return true;
        }

        if (grabber instanceof GrabbingTitan titan) {
            return titan.getEatingTargetId() == player.method_5628();
        }
        return getGrabbedEntityId(grabber) == player.method_5628();
    }

    // Grab seats are matched by class name and asked for their titan by reflection
    private static class_1297 getGrabSeatParent(class_1297 vehicle) {
        // A missing getParentTitan, a failed invocation or a result that is not a class_1297 all
        // give null.
        if (vehicle == null || !vehicle.getClass().getSimpleName().endsWith("TitanGrabEntity")) {
            return null;
        }
        try {
            Object parent = vehicle.getClass().getMethod("getParentTitan").invoke(vehicle);
            return parent instanceof class_1297 entity ? entity : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static boolean isShifterGrabber(class_1297 entity) {
        return entity instanceof AttackTitanEntity || entity instanceof ArmoredTitanEntity
                || entity instanceof FemaleTitanEntity || entity instanceof BeastTitanEntity;
    }

    /**
     * Returns -1 for any non-shifter entity, the same value releaseShifterGrab writes, so callers
     * read -1 as no grab.
     */
    private static int getGrabbedEntityId(class_1297 entity) {
        if (entity instanceof AttackTitanEntity attack) {
            return attack.getGrabbedEntityId();
        }
        if (entity instanceof ArmoredTitanEntity armored) {
            return armored.getGrabbedEntityId();
        }
        if (entity instanceof FemaleTitanEntity female) {
            return female.getGrabbedEntityId();
        }
        if (entity instanceof BeastTitanEntity beast) {
            return beast.getGrabbedEntityId();
        }
        return -1;
    }

    /**
     * Launches along the player's facing. Yaw 0 gives (0, up, h) and yaw 90 gives (-h, up, about
     * 0), so a fully grabbed player at yaw 0 gets (0, 2.0, 1.5).
     */
    private static void applyEscapeVelocity(class_3222 player, boolean fullyGrabbed) {
        double yaw = Math.toRadians(player.method_36454());
        double upward = fullyGrabbed ? UPWARD_VELOCITY : 1.5D;
        double horizontal = fullyGrabbed ? HORIZONTAL_VELOCITY : 1.2D;

        player.method_18800(
                -Math.sin(yaw) * horizontal,
                upward,
                Math.cos(yaw) * horizontal
        );
        player.field_6037 = true;
    }

    private static void applyAreaDamage(class_3222 player, class_1297 grabber) {
        class_1937 level = player.method_37908();
        if (!(level instanceof class_3218)) {
            return;
        }

        class_238 area = player.method_5829().method_1014(ESCAPE_DAMAGE_RADIUS);
        // The LinkedHashSet keeps scan order and holds the grabber only once even if it is in
        // range. Adding the grabber here lets it be hit even when it stands outside the box.
        Set<class_1309> targets = new LinkedHashSet<>(
                level.method_18467(class_1309.class, area)
        );
        if (grabber instanceof class_1309 livingGrabber) {
            targets.add(livingGrabber);
        }

        class_1282 source = player.method_48923().method_48802(player);
        for (class_1309 target : targets) {
            // Each titan other than the player takes ESCAPE_DAMAGE once, with the player as the
            // source.
            if (target != player && TitanUtil.isTitan(target)) {
                target.method_5643(source, ESCAPE_DAMAGE);
            }
        }
    }

    /**
     * Places 30 particles around the player's mid-height, each offset by (r - 0.5) * 5 per axis
     * from method_43058, so r = 0.9 gives +2.0. One sound then plays at that centre. Nothing
     * happens outside a class_3218 level.
     */
    private static void createEscapeEffects(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 level)) {
            return;
        }

        double x = player.method_23317();
        double y = player.method_23318() + player.method_17682() * 0.5D;
        double z = player.method_23321();

        for (int i = 0; i < 30; i++) {
            double ox = (player.method_59922().method_43058() - 0.5D) * 5.0D;
            double oy = (player.method_59922().method_43058() - 0.5D) * 5.0D;
            double oz = (player.method_59922().method_43058() - 0.5D) * 5.0D;
            level.method_14199(class_2398.field_11236, x + ox, y + oy, z + oz, 1, 0.0D, 0.0D, 0.0D, 0.1D);
        }

        level.method_60511(null, x, y, z, class_3417.field_15152, class_3419.field_15248, 0.8F, 1.0F);
    }

    private static void playEscapeAnimation(class_3222 player) {
        ServerPlayNetworking.send(player, new GrabEscapePacket(""));
    }

    /**
     * grabber is the entity released and damaged. seat is the player's vehicle at lookup time; it
     * can equal grabber, or be null when the grabber was found by scan.
     */
    private record GrabContext(class_1297 grabber, class_1297 seat) {}

    /**
     * Per-player mutable state: sequenceIndex counts correct keys from 0 to CHALLENGE_LENGTH,
     * deadlineTick closes the open prompt, nextPromptTick ends the feedback pause, and
     * waitingForNextPrompt says which phase runs. The timing fields start at zero until
     * showNextPrompt sets them, right after the challenge is stored.
     */
    private static final class EscapeChallenge {
        private final class_3222 player;
        private final GrabContext grab;
        private final int[] sequence;
        private final String retryKeyName;
        private int sequenceIndex;
        private int deadlineTick;
        private int nextPromptTick;
        private boolean waitingForNextPrompt;

        private EscapeChallenge(class_3222 player, GrabContext grab, int[] sequence, String retryKeyName) {
            this.player = player;
            this.grab = grab;
            this.sequence = sequence;
            this.retryKeyName = retryKeyName;
        }
    }
}
