/*
 * Keeps the client's copy of which players are downed and drives everything the client shows or
 * sends about it. handle applies each sync packet to STATES. It detaches the client-side mount
 * when the carrier changes or the downed state ends, and restarts the animation only when the
 * carried flag flips. tick runs each client tick: it re-mounts carried players onto their
 * carriers, forces DownedScreen open while the local player is downed, and otherwise sends
 * revive-intent packets while the use key is held on a downed player. animationPredicate plays and
 * holds the "down" animation on the registered layer, and ACTIVE_CONTROLLERS records which
 * controller is currently playing it for each player.
 */
package net.galdelix.client;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_742;
import net.galdelix.GaldeLixMod;
import net.galdelix.gui.DownedScreen;
import net.galdelix.network.ReviveIntentPacket;
import net.galdelix.network.SyncDownedStatePacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DownedClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-downed-client");
    private static final class_2960 LAYER_ID = class_2960.method_60655("galdelix", "downed_animation");
    private static final class_2960 DOWN_ANIMATION = class_2960.method_60655("galdelix", "down");
    private static final int ANIMATION_PRIORITY = 5000;
    private static final int INTENT_RESEND_TICKS = 5;
    /**
     * Keyed by the downed player's UUID. An entry exists only while the last sync said downed.
     */
    private static final Map<UUID, ClientDownedState> STATES = new HashMap<>();
    /**
     * Tracks which controller instance has started the animation for a player, so the predicate
     * can tell a continuing controller from a new one.
     */
    private static final Map<UUID, AnimationController> ACTIVE_CONTROLLERS = new HashMap<>();
    private static UUID reviveTarget;
    /**
     * Long.MIN_VALUE means no intent has been sent yet for the current target. It is tested before
     * subtracting, which avoids overflow in tick - lastIntentTick.
     */
    private static long lastIntentTick = Long.MIN_VALUE;

    private DownedClientHandler() {
    }

    public static void registerAnimationLayer() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID,
                ANIMATION_PRIORITY,
                player -> new PlayerAnimationController(player, DownedClientHandler::animationPredicate));
    }

    public static void handle(SyncDownedStatePacket packet) {
        class_310 client = class_310.method_1551();
        // Stamps the local world time so ClientDownedState can count bleed-out down between syncs.
        // Without a world the stamp is 0.
        long clientTick = client.field_1687 == null ? 0L : client.field_1687.method_8510();
        if (packet.downed()) {
            ClientDownedState previous = STATES.get(packet.playerUuid());
            // A changed carrier UUID, including one that is now null, dismounts the player from
            // the old carrier before the new state is stored.
            if (previous != null && previous.carrierUuid() != null && !previous.carrierUuid().equals(packet.carrierUuid())) {
                releaseClientMount(client, packet.playerUuid(), previous);
            }
            if (previous == null || previous.carried() != packet.carried()) {
                // Only a change in carried state restarts the animation;
                // regular re-syncs (reviver joins/leaves, progress updates) keep it running.
                resetAnimation(packet.playerUuid());
            }
            // Revive progress is clamped to 0..1 and the reviver count floored at 0, so the stored
            // values stay in range whatever the packet holds.
            STATES.put(packet.playerUuid(), new ClientDownedState(
                    packet.playerUuid(),
                    packet.playerName(),
                    packet.carried(),
                    packet.carrierUuid(),
                    packet.bleedOutTicksRemaining(),
                    class_3532.method_15363(packet.reviveProgress(), 0.0F, 1.0F),
                    Math.max(0, packet.reviverCount()),
                    clientTick));
        } else {
            ClientDownedState previous = STATES.get(packet.playerUuid());
            // On recovery, the player is dismounted from the last known carrier, forgotten and its
            // animation stopped. If it is the local player, an open DownedScreen is closed.
            releaseClientMount(client, packet.playerUuid(), previous);
            STATES.remove(packet.playerUuid());
            resetAnimation(packet.playerUuid());
            if (client.field_1724 != null && packet.playerUuid().equals(client.field_1724.method_5667()) && client.field_1755 instanceof DownedScreen) {
                client.method_1507(null);
            }
        }
    }

    public static void tick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            // With no player or world, all downed state, controllers and revive tracking are
            // dropped.
            reset();
            return;
        }
        reconcileCarriedPlayers(client);
        ClientDownedState localState = STATES.get(client.field_1724.method_5667());
        // A downed local player cannot revive others. Any pending intent is cancelled and
        // DownedScreen is reopened if something else replaced it.
        if (localState != null) {
            stopReviving();
            if (!(client.field_1755 instanceof DownedScreen)) {
                client.method_1507(new DownedScreen());
            }
            return;
        }
        // Any other open screen cancels reviving, so closing the game view counts as letting go.
        if (client.field_1755 != null) {
            stopReviving();
            return;
        }

        UUID aimedTarget = findReviveTarget(client);
        boolean holdingUse = client.field_1690.field_1904.method_1434();
        if (aimedTarget == null || !holdingUse) {
            stopReviving();
            return;
        }

        long tick = client.field_1687.method_8510();
        // Switching to a different target first sends a stop intent for the old one, then resets
        // the timer so the new target gets an intent at once.
        if (!aimedTarget.equals(reviveTarget)) {
            stopReviving();
            reviveTarget = aimedTarget;
            lastIntentTick = Long.MIN_VALUE;
        }
        // While held on one target, the intent is re-sent every INTENT_RESEND_TICKS. For example,
        // sends at ticks 100, 105 and 110.
        if (lastIntentTick == Long.MIN_VALUE || tick - lastIntentTick >= INTENT_RESEND_TICKS) {
            ClientPlayNetworking.send(new ReviveIntentPacket(reviveTarget, true));
            lastIntentTick = tick;
        }
    }

    public static ClientDownedState localState() {
        class_310 client = class_310.method_1551();
        return client.field_1724 == null ? null : STATES.get(client.field_1724.method_5667());
    }

    public static ClientDownedState state(UUID playerUuid) {
        return playerUuid == null ? null : STATES.get(playerUuid);
    }

    public static UUID reviveTarget() {
        return reviveTarget;
    }

    /**
     * Exposes the crosshair target check without changing reviveTarget.
     */
    public static UUID aimedReviveTarget(class_310 client) {
        return findReviveTarget(client);
    }

    public static void reset() {
        // Stops and resets every playing controller before the maps are cleared, so no player is
        // left frozen in the downed pose.
        for (AnimationController controller : ACTIVE_CONTROLLERS.values()) {
            controller.stop();
            controller.forceAnimationReset();
        }
        STATES.clear();
        ACTIVE_CONTROLLERS.clear();
        reviveTarget = null;
        lastIntentTick = Long.MIN_VALUE;
    }

    private static UUID findReviveTarget(class_310 client) {
        // A target qualifies only when the local player is in creative or holds a bandage in
        // either hand, the crosshair is on another player, and that player has a downed entry.
        if (client.field_1724 == null || (!client.field_1724.method_7337()
                && !client.field_1724.method_6047().method_31574(GaldeLixMod.BANDAGE)
                && !client.field_1724.method_6079().method_31574(GaldeLixMod.BANDAGE))
                || !(client.field_1765 instanceof class_3966 hit)
                || !(hit.method_17782() instanceof class_1657 target)
                || target == client.field_1724
                || !STATES.containsKey(target.method_5667())) {
            return null;
        }
        return target.method_5667();
    }

    private static void stopReviving() {
        // A stop intent is sent only when there was a target and a network connection exists. The
        // local fields are cleared either way.
        if (reviveTarget != null && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(new ReviveIntentPacket(reviveTarget, false));
        }
        reviveTarget = null;
        lastIntentTick = Long.MIN_VALUE;
    }

    private static PlayState animationPredicate(
            AnimationController controller,
            AnimationData animationData,
            AnimationController.AnimationSetter setter) {
        if (controller instanceof PlayerAnimationController playerController) {
            class_742 player = playerController.getPlayer();
            UUID playerUuid = player.method_5667();
            ClientDownedState state = STATES.get(playerUuid);
            // Not downed, or downed but carried, means the layer stops, since a carried player
            // does not play the down animation.
            if (state == null || state.carried()) {
                // Stop only if the removed entry is this controller; a newer
                // controller for the same player may have replaced it in the map.
                AnimationController active = ACTIVE_CONTROLLERS.remove(playerUuid);
                if (active == controller) {
                    controller.stop();
                    controller.forceAnimationReset();
                }
                return PlayState.STOP;
            }
            // Controller already registered → continue playing/holding
            if (ACTIVE_CONTROLLERS.get(playerUuid) == controller) {
                return PlayState.CONTINUE;
            }
            // New or re-triggered controller → start fresh
            Animation animation = PlayerAnimResources.getAnimation(DOWN_ANIMATION);
            // If the animation resource is missing, the layer stops and is not recorded. A later
            // call will try loading it again.
            if (animation == null) {
                LOGGER.warn("Downed animation {} is unavailable", DOWN_ANIMATION);
                return PlayState.STOP;
            }
            controller.forceAnimationReset();
            setter.setAnimation(RawAnimation.begin().thenPlayAndHold(animation));
            ACTIVE_CONTROLLERS.put(playerUuid, controller);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Removing the entry makes the next predicate call for this player treat its controller as new
     * and restart the animation from the beginning.
     */
    private static void resetAnimation(UUID playerUuid) {
        AnimationController controller = ACTIVE_CONTROLLERS.remove(playerUuid);
        if (controller != null) {
            controller.stop();
            controller.forceAnimationReset();
        }
    }

    /**
     * Each tick, every carried player whose downed player and carrier are both loaded is forced to
     * ride the carrier. A mount the client lost is therefore re-established.
     */
    private static void reconcileCarriedPlayers(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        for (ClientDownedState state : STATES.values()) {
            if (!state.carried() || state.carrierUuid() == null) {
                continue;
            }
            class_1657 downed = client.field_1687.method_18470(state.playerUuid());
            class_1657 carrier = client.field_1687.method_18470(state.carrierUuid());
            if (downed == null || carrier == null || downed == carrier) {
                continue;
            }
            if (downed.method_5854() != carrier) {
                downed.method_5873(carrier, true);
            }
            // Runs only once riding actually holds, and then has the carrier update the
            // passenger's position.
            if (downed.method_5854() == carrier) {
                carrier.method_24201(downed);
            }
        }
    }

    private static void releaseClientMount(class_310 client, UUID playerUuid, ClientDownedState previous) {
        if (client.field_1687 == null || previous == null || previous.carrierUuid() == null) {
            return;
        }
        class_1657 downed = client.field_1687.method_18470(playerUuid);
        // Dismounts only when the current vehicle is the recorded carrier, so any other mount is
        // left alone.
        if (downed != null && downed.method_5854() != null && previous.carrierUuid().equals(downed.method_5854().method_5667())) {
            downed.method_5848();
        }
    }

    public record ClientDownedState(
            UUID playerUuid,
            String playerName,
            boolean carried,
            UUID carrierUuid,
            int bleedOutTicksAtSync,
            float reviveProgress,
            int reviverCount,
            long clientTickAtSync) {
        /**
         * Counts down from the synced value by the world ticks since sync, never below 0. For
         * example, 200 ticks synced at tick 1000 gives 170 at tick 1030. With no world it returns
         * the synced value.
         */
        public int bleedOutTicksRemaining() {
            class_310 client = class_310.method_1551();
            long now = client.field_1687 == null ? clientTickAtSync : client.field_1687.method_8510();
            return Math.max(0, bleedOutTicksAtSync - (int) Math.max(0L, now - clientTickAtSync));
        }
    }
}
