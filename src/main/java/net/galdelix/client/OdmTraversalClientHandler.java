/*
 * Drives client-side traversal moves for players wearing ODM gear (landing rolls, slides with a
 * recovery animation, and left or right wall runs) and shows matching animations for every player.
 * Each client tick, tick() reads hook activity, sprint input, skill level and ground contact, then
 * picks a mode and pushes the player's velocity for it. The mode is stored in static fields shared
 * across ticks, sent to the server as an ordinal on every change, and written to DISPLAY_MODES.
 * The animation predicate, run per player controller, turns DISPLAY_MODES into playback and fades,
 * using CONTROLLER_STATES to remember what each controller is showing.
 */
package net.galdelix.client;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.AnimationSnapshot;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot;
import com.zigythebird.playeranimcore.bones.AdvancedPlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;

import daot.HookPoint;
import daot.ODMTickHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.galdelix.data.OdmTraversalMode;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.SkillProgressionClientData;
import net.galdelix.mixin.dannys.ODMTickHandlerInvoker;
import net.galdelix.network.OdmTraversalStatePacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OdmTraversalClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-odm-traversal");
    private static final class_2960 LAYER_ID =
            class_2960.method_60655("galdelix", "odm_traversal_animation");
    /**
     * Priority of this layer among the registered player-animation layers.
     */
    private static final int ANIMATION_PRIORITY = 1_000;
    /**
     * Used for both the fade-in when a mode starts and the fade-out when it returns to NONE.
     */
    private static final int ANIMATION_FADE_TICKS = 3;
    /**
     * How many ticks a wall run may reuse the last wall after the probes stop hitting it.
     */
    private static final int WALL_CONTACT_GRACE_TICKS = 4;
    private static final int ROLL_TICKS = 15;
    private static final int SLIDE_COMEBACK_TICKS = 17;
    /**
     * Speed added toward the wall on every wall-run tick, on top of the speed along it.
     */
    private static final double WALL_CONTACT_FORCE = 0.025;
    /**
     * Bones captured by applyFade as the pose to blend from; names the controller lacks are
     * skipped.
     */
    private static final String[] ANIMATED_BONES = {
        "body", "torso", "head", "right_arm", "left_arm", "right_leg", "left_leg",
        "right_item", "left_item", "cape", "elytra"
    };
    /**
     * Maps each animated mode to its resource id; NONE has no entry, so lookups for it return
     * null.
     */
    private static final Map<OdmTraversalMode, class_2960> ANIMATIONS =
            new EnumMap<>(OdmTraversalMode.class);
    /**
     * Per-player mode to display; only non-NONE modes are stored, so an absent key means no
     * animation.
     */
    private static final Map<UUID, OdmTraversalMode> DISPLAY_MODES = new HashMap<>();
    private static final Map<UUID, ControllerState> CONTROLLER_STATES = new HashMap<>();

    static {
        ANIMATIONS.put(OdmTraversalMode.ROLL_FORWARD, animation("animation.parcool_converted.roll_forward"));
        ANIMATIONS.put(OdmTraversalMode.SLIDE, animation("animation.parcool_converted.slide"));
        ANIMATIONS.put(OdmTraversalMode.SLIDE_COMEBACK,
                animation("animation.parcool_converted.slide_comeback"));
        ANIMATIONS.put(OdmTraversalMode.WALL_RUN_LEFT,
                animation("animation.parcool_converted.wallrun_horizontal_left"));
        ANIMATIONS.put(OdmTraversalMode.WALL_RUN_RIGHT,
                animation("animation.parcool_converted.wallrun_horizontal_right"));
    }

    private static UUID localPlayerUuid;
    private static OdmTraversalMode localMode = OdmTraversalMode.NONE;
    private static boolean previousOnGround = true;
    private static class_243 lastAirborneVelocity = class_243.field_1353;
    /**
     * Set to the grace length while a hook is active and counted down after, so landings and wall
     * runs still count shortly after release.
     */
    private static int odmActivityTicks;
    /**
     * Remaining ticks of the current roll or slide comeback.
     */
    private static int oneShotTicks;
    private static class_243 slideDirection = class_243.field_1353;
    private static double slideSpeed;
    private static WallContact lastWallContact;
    private static int wallContactGraceTicks;

    private OdmTraversalClientHandler() {
    }

    /**
     * Registers one controller per player whose animation choice comes from animationPredicate.
     */
    public static void registerAnimationLayer() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID,
                ANIMATION_PRIORITY,
                player -> new PlayerAnimationController(player, OdmTraversalClientHandler::animationPredicate)
        );
    }

    /**
     * Each exit path calls rememberMovement last, because landedThisTick and the landing velocity
     * must be read before that tick's ground state and velocity are saved.
     */
    public static void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            clearLocalState(false);
            return;
        }

        // On a new local player, start clean and seed previousOnGround with the current state so
        // the first tick is not mistaken for a landing.
        if (!player.method_5667().equals(localPlayerUuid)) {
            clearLocalState(false);
            localPlayerUuid = player.method_5667();
            previousOnGround = player.method_24828();
        }

        // Ineligible players, or any tick where client.field_1755 is set, drop the active mode but
        // still track movement.
        if (!isTraversalEligible(player) || client.field_1755 != null) {
            stopActiveTraversal();
            rememberMovement(player);
            return;
        }

        boolean wearingOdm = isWearingOdm(player);
        boolean hooksActive = wearingOdm && hasActiveHook();
        if (hooksActive) {
            odmActivityTicks = SkillProgressionClientData.odmActivityGraceTicks();
        } else if (odmActivityTicks > 0) {
            odmActivityTicks -= 1;
        }

        if (!wearingOdm && localMode != OdmTraversalMode.NONE) {
            setLocalMode(OdmTraversalMode.NONE);
            rememberMovement(player);
            return;
        }

        boolean sprintHeld = client.field_1690.field_1867.method_1434();
        boolean landedThisTick = !previousOnGround && player.method_24828();
        int mobilityLevel = PlayerSkillData.get(player).getLevel(SkillBranch.MOBILITY);
        boolean progressionEnabled = SkillProgressionClientData.isProgressionEnabled();

        // The checks run in priority order: an ongoing slide, then a running one-shot, then a new
        // landing, then a wall run; each returns so only one applies per tick.
        if (localMode == OdmTraversalMode.SLIDE) {
            tickSlide(player, sprintHeld);
            rememberMovement(player);
            return;
        }

        // One-shot modes count down; a roll set to 15 ticks ends on the 15th tick after it
        // started.
        if (localMode == OdmTraversalMode.ROLL_FORWARD || localMode == OdmTraversalMode.SLIDE_COMEBACK) {
            oneShotTicks -= 1;
            if (oneShotTicks <= 0) {
                setLocalMode(OdmTraversalMode.NONE);
            }
            rememberMovement(player);
            return;
        }

        // A fast landing within the ODM activity window chooses the move: sprinting with
        // progression enabled and mobility at least 1 slides, not sprinting rolls, and sprinting
        // without that skill cancels any mode.
        if (landedThisTick && wearingOdm && odmActivityTicks > 0 && isFastLanding(lastAirborneVelocity)) {
            if (sprintHeld && progressionEnabled && mobilityLevel >= 1) {
                startSlide(player, lastAirborneVelocity);
            } else if (!sprintHeld) {
                startRoll(player, lastAirborneVelocity);
            } else {
                setLocalMode(OdmTraversalMode.NONE);
            }
            rememberMovement(player);
            return;
        }

        if (!player.method_24828() && wearingOdm && odmActivityTicks > 0
                && sprintHeld && progressionEnabled && mobilityLevel >= 2) {
            // A fresh wall hit refreshes the grace counter; without one, an ongoing wall run
            // reuses the last wall while the post-decrement check passes, so grace 4 allows four
            // more ticks (4, 3, 2, 1) before 0 fails.
            WallContact wall = findWallContact(player);
            if (wall != null) {
                lastWallContact = wall;
                wallContactGraceTicks = WALL_CONTACT_GRACE_TICKS;
            } else if (isWallRun(localMode) && lastWallContact != null
                    && wallContactGraceTicks-- > 0) {
                wall = lastWallContact;
            }

            if (wall != null) {
                applyWallRun(player, wall);
                setLocalMode(wall.mode());
                rememberMovement(player);
                return;
            }
        }

        // Reached when no wall run applied this tick, so a running wall run ends here.
        if (localMode == OdmTraversalMode.WALL_RUN_LEFT
                || localMode == OdmTraversalMode.WALL_RUN_RIGHT) {
            setLocalMode(OdmTraversalMode.NONE);
        }
        rememberMovement(player);
    }

    /**
     * Applies a mode received for another player; the local player's own entry is skipped so
     * server echoes cannot override it.
     */
    public static void applyRemoteState(UUID playerUuid, OdmTraversalMode mode) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(playerUuid)) {
            // The local player's display mode is already set by setLocalMode.
            return;
        }

        setDisplayMode(playerUuid, mode);
    }

    /**
     * Clears all players' display and controller state and forgets the local player, so the next
     * tick treats the player as new.
     */
    public static void reset() {
        clearLocalState(false);
        DISPLAY_MODES.clear();
        CONTROLLER_STATES.clear();
        localPlayerUuid = null;
    }

    /**
     * A slide ends in the comeback animation when ground contact is lost, sprint is released or
     * player.field_5976 is set.
     */
    private static void tickSlide(class_746 player, boolean sprintHeld) {
        if (!player.method_24828() || !sprintHeld || player.field_5976) {
            beginSlideComeback();
            return;
        }

        // Speed decays geometrically: with a factor of 0.9, a speed of 0.6 becomes 0.54, then
        // 0.486, until it reaches the stop speed, when horizontal motion is zeroed.
        slideSpeed *= SkillProgressionClientData.slideFrictionPerTick();
        if (slideSpeed <= SkillProgressionClientData.slideStopSpeed()) {
            player.method_18800(0.0, player.method_18798().field_1351, 0.0);
            beginSlideComeback();
            return;
        }

        // Only horizontal velocity is driven; the vertical component keeps its current value.
        player.method_18800(
                slideDirection.field_1352 * slideSpeed,
                player.method_18798().field_1351,
                slideDirection.field_1350 * slideSpeed
        );
    }

    /**
     * The slide carries the landing's horizontal speed, capped: a landing velocity of (0.6, y,
     * 0.8) has length 1.0, and with a cap of 0.7 the slide starts at (0.42, y, 0.56).
     */
    private static void startSlide(class_746 player, class_243 landingVelocity) {
        class_243 horizontal = horizontal(landingVelocity);
        // A near-zero horizontal velocity cannot be normalized, so no slide starts and the mode is
        // left unchanged.
        if (horizontal.method_1027() < 1.0E-6) {
            return;
        }

        slideDirection = horizontal.method_1029();
        slideSpeed = Math.min(
                horizontal.method_1033(),
                SkillProgressionClientData.maximumLandingCarrySpeed()
        );
        player.method_18800(
                slideDirection.field_1352 * slideSpeed,
                player.method_18798().field_1351,
                slideDirection.field_1350 * slideSpeed
        );
        setLocalMode(OdmTraversalMode.SLIDE);
    }

    /**
     * Clears slide motion and runs the comeback as a one-shot that tick() counts down.
     */
    private static void beginSlideComeback() {
        slideDirection = class_243.field_1353;
        slideSpeed = 0.0;
        oneShotTicks = SLIDE_COMEBACK_TICKS;
        setLocalMode(OdmTraversalMode.SLIDE_COMEBACK);
    }

    /**
     * Carries the capped landing speed like startSlide, but skips the velocity change when it is
     * zero and always starts the roll.
     */
    private static void startRoll(class_746 player, class_243 landingVelocity) {
        class_243 horizontal = horizontal(landingVelocity);
        double speed = Math.min(
                horizontal.method_1033(),
                SkillProgressionClientData.maximumLandingCarrySpeed()
        );
        if (speed > 0.0) {
            class_243 direction = horizontal.method_1029();
            player.method_18800(
                    direction.field_1352 * speed,
                    player.method_18798().field_1351,
                    direction.field_1350 * speed
            );
        }

        oneShotTicks = ROLL_TICKS;
        setLocalMode(OdmTraversalMode.ROLL_FORWARD);
    }

    /**
     * Keeps the part of horizontal velocity that runs along the wall by removing its component
     * toward the wall: moving (0.3, 0, 0.4) against a wall toward (1, 0, 0) leaves (0, 0, 0.4).
     */
    private static void applyWallRun(class_746 player, WallContact wall) {
        class_243 current = player.method_18798();
        class_243 horizontal = horizontal(current);
        class_243 towardWall = wall.towardWall().method_1029();
        class_243 tangent = horizontal.method_1020(
                towardWall.method_1021(horizontal.method_1026(towardWall))
        );
        // Running straight into the wall leaves no tangent, so a perpendicular to the wall
        // direction is used, flipped if it points away from where the player looks.
        if (tangent.method_1027() < 1.0E-6) {
            tangent = new class_243(-towardWall.field_1350, 0.0, towardWall.field_1352);
            class_243 look = horizontal(player.method_5720());
            if (look.method_1027() > 1.0E-6 && tangent.method_1026(look) < 0.0) {
                tangent = tangent.method_1021(-1.0);
            }
        }

        // Speed along the wall is at least the configured minimum; the vertical speed is raised to
        // at least the wall-run value but never lowered.
        double speed = Math.max(
                horizontal.method_1033(),
                SkillProgressionClientData.minimumWallRunHorizontalSpeed()
        );
        class_243 alongWall = tangent.method_1029().method_1021(speed);
        class_243 next = alongWall.method_1019(towardWall.method_1021(WALL_CONTACT_FORCE));
        player.method_18800(
                next.field_1352,
                Math.max(current.field_1351, SkillProgressionClientData.wallRunVerticalSpeed()),
                next.field_1350
        );
        // player.field_6017 is reset to zero on every wall-run tick.
        player.field_6017 = 0.0F;
    }

    /**
     * Returns null below the minimum horizontal speed or when no side probe hits; the probe
     * directions are unit vectors perpendicular to travel.
     */
    private static WallContact findWallContact(class_746 player) {
        class_243 horizontal = horizontal(player.method_18798());
        if (horizontal.method_1033() < SkillProgressionClientData.minimumWallRunHorizontalSpeed()) {
            return null;
        }

        class_243 travel = horizontal.method_1029();
        class_243 right = new class_243(-travel.field_1350, 0.0, travel.field_1352);
        class_243 left = right.method_1021(-1.0);
        WallProbe rightProbe = probeWall(player, right);
        WallProbe leftProbe = probeWall(player, left);
        if (rightProbe == null && leftProbe == null) {
            return null;
        }

        // The side already being run on is kept while it still hits, so the mode does not flip
        // between two close walls.
        if (localMode == OdmTraversalMode.WALL_RUN_RIGHT && rightProbe != null) {
            return new WallContact(OdmTraversalMode.WALL_RUN_RIGHT, right);
        }
        if (localMode == OdmTraversalMode.WALL_RUN_LEFT && leftProbe != null) {
            return new WallContact(OdmTraversalMode.WALL_RUN_LEFT, left);
        }
        // Otherwise the nearer wall wins; equal distances choose the right side.
        if (leftProbe != null && (rightProbe == null || rightProbe.distance() > leftProbe.distance())) {
            return new WallContact(OdmTraversalMode.WALL_RUN_LEFT, left);
        }
        return new WallContact(OdmTraversalMode.WALL_RUN_RIGHT, right);
    }

    /**
     * Casts a ray from 55% of player.method_17682 above the position, out to wallProbeDistance
     * along the given direction.
     */
    private static WallProbe probeWall(class_746 player, class_243 direction) {
        class_243 start = player.method_19538().method_1031(0.0, player.method_17682() * 0.55, 0.0);
        class_243 end = start.method_1019(direction.method_1021(SkillProgressionClientData.wallProbeDistance()));
        class_3965 hit = player.method_37908().method_17742(
                new class_3959(
                        start,
                        end,
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348,
                        player
                )
        );
        // Counts a hit only when its type is field_1332 and the hit face's axis passes
        // method_10179; the result is the distance from the ray start to the hit point.
        if (hit.method_17783() == class_239.class_240.field_1332
                && hit.method_17780().method_10166().method_10179()) {
            return new WallProbe(start.method_1022(hit.method_17784()));
        }
        return null;
    }

    private static boolean isTraversalEligible(class_746 player) {
        return player.method_5805()
                && !player.method_7325()
                && !player.method_5765()
                && !player.method_31549().field_7479
                && !player.method_5816()
                && !player.method_5771();
    }

    /**
     * Failures from the ODM gear check, including linkage errors, count as not wearing gear
     * instead of crashing the tick.
     */
    private static boolean isWearingOdm(class_746 player) {
        try {
            return ODMTickHandlerInvoker.invokeIsWearingODMGear(player);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    private static boolean hasActiveHook() {
        HookPoint left = ODMTickHandler.getLeftHook();
        HookPoint right = ODMTickHandler.getRightHook();
        return isActive(left) || isActive(right);
    }

    /**
     * A hook counts only when non-null, active and not retracting.
     */
    private static boolean isActive(HookPoint hook) {
        return hook != null && hook.active && !hook.isRetracting;
    }

    private static boolean isFastLanding(class_243 velocity) {
        return horizontal(velocity).method_1033() >= SkillProgressionClientData.minimumLandingHorizontalSpeed();
    }

    /**
     * Velocity is saved only while airborne, so on the landing tick it still holds the last
     * airborne velocity used to judge the landing.
     */
    private static void rememberMovement(class_746 player) {
        if (!player.method_24828()) {
            lastAirborneVelocity = player.method_18798();
        }
        previousOnGround = player.method_24828();
    }

    private static void stopActiveTraversal() {
        if (localMode != OdmTraversalMode.NONE) {
            setLocalMode(OdmTraversalMode.NONE);
        }
    }

    /**
     * Does nothing when the mode is unchanged, so a packet goes out only on a change; the local
     * display entry is set directly so the player's own animation needs no server round trip.
     */
    private static void setLocalMode(OdmTraversalMode mode) {
        if (localMode == mode) {
            return;
        }

        localMode = mode;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            setDisplayMode(client.field_1724.method_5667(), mode);
        }
        if (client.method_1562() != null) {
            // The mode travels as its ordinal, so sender and receiver must share the same enum
            // constant order.
            ClientPlayNetworking.send(new OdmTraversalStatePacket(mode.ordinal()));
        }
    }

    private static void setDisplayMode(UUID playerUuid, OdmTraversalMode mode) {
        if (mode == OdmTraversalMode.NONE) {
            DISPLAY_MODES.remove(playerUuid);
        } else {
            DISPLAY_MODES.put(playerUuid, mode);
        }
    }

    /**
     * Runs per player controller; STOP ends the layer's animation and CONTINUE keeps it playing.
     */
    private static PlayState animationPredicate(
            AnimationController controller,
            AnimationData animationData,
            AnimationController.AnimationSetter setter
    ) {
        if (!(controller instanceof PlayerAnimationController playerController)) {
            return PlayState.STOP;
        }

        class_742 player = playerController.getPlayer();
        UUID playerUuid = player.method_5667();
        ControllerState state = CONTROLLER_STATES.computeIfAbsent(
                playerUuid,
                ignored -> new ControllerState()
        );
        OdmTraversalMode wantedMode = DISPLAY_MODES.getOrDefault(playerUuid, OdmTraversalMode.NONE);
        long gameTime = player.method_37908().method_8510();

        // When the mode turns NONE, a fade whose weight falls from 1 to 0 over three ticks is
        // added and the controller keeps running until game time reaches the fade's end tick.
        if (wantedMode == OdmTraversalMode.NONE) {
            if (state.currentMode != OdmTraversalMode.NONE) {
                controller.addModifierBefore(AbstractFadeModifier.functionalFadeIn(
                        ANIMATION_FADE_TICKS,
                        (boneName, progress) -> 1.0F - progress
                ));
                state.currentMode = OdmTraversalMode.NONE;
                state.fadingOut = true;
                state.fadeOutEndTick = gameTime + ANIMATION_FADE_TICKS;
            }
            if (state.fadingOut && gameTime < state.fadeOutEndTick) {
                return PlayState.CONTINUE;
            }
            state.fadingOut = false;
            return PlayState.STOP;
        }

        // A newly wanted mode cancels any fade-out in progress.
        state.fadingOut = false;
        if (wantedMode != state.currentMode) {
            class_2960 animationId = ANIMATIONS.get(wantedMode);
            Animation animation = animationId == null ? null : PlayerAnimResources.getAnimation(animationId);
            // A missing animation is logged once per controller until some animation starts, and
            // nothing plays meanwhile.
            if (animation == null) {
                if (!state.missingAnimationLogged) {
                    LOGGER.warn("ODM traversal animation {} is not registered by Danny's player animation library", animationId);
                    state.missingAnimationLogged = true;
                }
                return PlayState.STOP;
            }

            // Rolls and comebacks play once, the slide holds its last frame for as long as the
            // mode lasts, and wall runs loop.
            RawAnimation playback = switch (wantedMode) {
                case ROLL_FORWARD, SLIDE_COMEBACK -> RawAnimation.begin().thenPlay(animation);
                case SLIDE -> RawAnimation.begin().thenPlayAndHold(animation);
                case WALL_RUN_LEFT, WALL_RUN_RIGHT -> RawAnimation.begin().thenLoop(animation);
                default -> null;
            };
            if (playback != null) {
                setter.setAnimation(playback);
                applyFade(controller);
                state.currentMode = wantedMode;
                state.missingAnimationLogged = false;
            } else {
                return PlayState.STOP;
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * Blends from the pose the controller currently shows into the new animation; an inactive
     * controller has no pose to blend from, so no fade is added.
     */
    private static void applyFade(AnimationController controller) {
        if (!controller.isActive()) {
            return;
        }

        AbstractFadeModifier fade = AbstractFadeModifier.standardFadeIn(
                ANIMATION_FADE_TICKS,
                EasingType.EASE_IN_OUT_SINE
        );
        Map<String, AdvancedBoneSnapshot> snapshots = new HashMap<>();
        for (String boneName : ANIMATED_BONES) {
            AdvancedPlayerAnimBone bone = controller.getBone(boneName);
            if (bone != null) {
                snapshots.put(boneName, new AdvancedBoneSnapshot(bone));
            }
        }
        fade.setTransitionAnimation(new AnimationSnapshot(snapshots));
        controller.addModifierLast(fade);
    }

    /**
     * Local display is cleared before resetting, and a NONE packet is sent only when sendState is
     * true, a mode was active and a connection exists.
     */
    private static void clearLocalState(boolean sendState) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            setDisplayMode(client.field_1724.method_5667(), OdmTraversalMode.NONE);
        }
        if (sendState && localMode != OdmTraversalMode.NONE && client.method_1562() != null) {
            ClientPlayNetworking.send(new OdmTraversalStatePacket(OdmTraversalMode.NONE.ordinal()));
        }

        localMode = OdmTraversalMode.NONE;
        previousOnGround = true;
        lastAirborneVelocity = class_243.field_1353;
        odmActivityTicks = 0;
        oneShotTicks = 0;
        slideDirection = class_243.field_1353;
        slideSpeed = 0.0;
        lastWallContact = null;
        wallContactGraceTicks = 0;
    }

    private static boolean isWallRun(OdmTraversalMode mode) {
        return mode == OdmTraversalMode.WALL_RUN_LEFT || mode == OdmTraversalMode.WALL_RUN_RIGHT;
    }

    private static class_243 horizontal(class_243 vector) {
        return new class_243(vector.field_1352, 0.0, vector.field_1350);
    }

    private static class_2960 animation(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    /**
     * Tracks what one player's controller is showing between predicate calls, including the game
     * time at which a fade-out ends.
     */
    private static final class ControllerState {
        private OdmTraversalMode currentMode = OdmTraversalMode.NONE;
        private boolean fadingOut;
        private long fadeOutEndTick;
        private boolean missingAnimationLogged;
    }

    /**
     * towardWall is the probe direction that found the wall; applyWallRun normalizes it before
     * use.
     */
    private record WallContact(OdmTraversalMode mode, class_243 towardWall) {
    }

    private record WallProbe(double distance) {
    }
}
