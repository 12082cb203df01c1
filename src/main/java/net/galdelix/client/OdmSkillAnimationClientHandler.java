/*
 * Adds a PlayerAnimator ModifierLayer to every player under LAYER_ID and plays ODM skill
 * animations on it from packets. registerAnimationLayer installs the per-player layer factory;
 * play finds the target player in the current world, fetches that layer and either sets a keyframe
 * animation from the registry or clears it for the "__stop__" name. If the layer is missing when
 * play runs, it only logs a warning.
 */
package net.galdelix.client;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.galdelix.network.OdmAbilityAnimationPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-side PlayerAnimator layer and ODM skill animation playback. */
public final class OdmSkillAnimationClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-odm-skills");
    private static final class_2960 LAYER_ID =
            class_2960.method_60655("galdelix", "odm_skill_animation");
    /**
     * Priority given to the factory together with LAYER_ID.
     */
    private static final int ANIMATION_PRIORITY = 2000;

    private OdmSkillAnimationClientHandler() {}

    public static void registerAnimationLayer() {
        // Each player gets an empty layer; nothing plays until play sets an animation on it.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID,
                ANIMATION_PRIORITY,
                player -> new ModifierLayer<IAnimation>()
        );
    }

    public static void play(OdmAbilityAnimationPacket packet) {
        // Only names in KNOWN_ANIMATIONS, or the "__stop__" sentinel, reach the registry lookup.
        if (packet == null
                || (!OdmAbilityAnimationPacket.KNOWN_ANIMATIONS.contains(packet.animationName())
                && !"__stop__".equals(packet.animationName()))) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        // Players not loaded in the current world, or not a class_742, are skipped silently.
        class_1657 player = client.field_1687.method_18470(packet.playerUuid());
        if (!(player instanceof class_742 clientPlayer)) {
            return;
        }

        // Runtime failures are logged with their message and swallowed, so a bad packet does not
        // escape play.
        try {
            @SuppressWarnings("unchecked")
            ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(clientPlayer)
                    .get(LAYER_ID);
            if (layer == null) {
                LOGGER.warn("ODM skill animation layer was not registered for {}", packet.playerUuid());
                return;
            }
            if ("__stop__".equals(packet.animationName())) {
                // A null animation empties the layer and ends playback.
                layer.setAnimation(null);
                return;
            }

            // The registry id uses the "galdelix" namespace with the packet's name as the path,
            // and the result must be a KeyframeAnimation.
            class_2960 id = class_2960.method_60655("galdelix", packet.animationName());
            IPlayable playable = PlayerAnimationRegistry.getAnimation(id);
            if (!(playable instanceof KeyframeAnimation animation)) {
                LOGGER.warn("ODM skill animation {} was not found in skills.animation.json", id);
                return;
            }
            // A new player object each call replaces whatever was playing, so sending the same
            // name again restarts it.
            layer.setAnimation(new KeyframeAnimationPlayer(animation));
        } catch (RuntimeException exception) {
            LOGGER.warn("Could not play ODM skill animation {}: {}", packet.animationName(), exception.getMessage());
        }
    }
}
