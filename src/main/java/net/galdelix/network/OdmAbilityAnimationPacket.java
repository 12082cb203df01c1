/*
 * Broadcasts a named ODM ability animation for one player, both to that player and to everyone
 * tracking them. send checks the name against a fixed set plus a stop marker, builds a single
 * packet tagged with the player's UUID and sends that same packet to each recipient. stop is a
 * shortcut that sends the stop marker.
 */
package net.galdelix.network;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OdmAbilityAnimationPacket(UUID playerUuid, String animationName) implements class_8710 {
    /**
     * This marker is not in KNOWN_ANIMATIONS, yet send still accepts it; stop relies on that.
     */
    public static final String STOP_ANIMATION = "__stop__";
    public static final Set<String> KNOWN_ANIMATIONS = Set.of(
            "swing_down_right",
            "swing_down_left",
            "spin_slash_right",
            "spin_slash_left",
            "odm_impulse",
            "spin_slash_down",
            "odm_backflip",
            "odm_flip_right",
            "odm_flip_left",
            "high_jump",
            "hand_cut",
            "blade_throw"
    );

    public static final class_8710.class_9154<OdmAbilityAnimationPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("galdelix", "odm_ability_animation"));

    /**
     * The UUID is encoded with class_4844.field_48453 and the name with field_48554, in that
     * order.
     */
    public static final class_9139<class_9129, OdmAbilityAnimationPacket> CODEC = class_9139.method_56435(
            class_4844.field_48453,
            OdmAbilityAnimationPacket::playerUuid,
            class_9135.field_48554,
            OdmAbilityAnimationPacket::animationName,
            OdmAbilityAnimationPacket::new
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void send(class_3222 player, String animationName) {
        // Nothing is sent for a null player or an unlisted name. For example, send(p, "odm_dash")
        // returns here, while "high_jump" and "__stop__" both go through.
        if (player == null || !KNOWN_ANIMATIONS.contains(animationName) && !STOP_ANIMATION.equals(animationName)) {
            return;
        }

        OdmAbilityAnimationPacket packet = new OdmAbilityAnimationPacket(player.method_5667(), animationName);
        ServerPlayNetworking.send(player, packet);
        // The player already received the packet just above, and this skip keeps them from getting
        // it a second time if they appear among the trackers.
        for (class_3222 viewer : PlayerLookup.tracking(player)) {
            if (viewer == player) continue;
            ServerPlayNetworking.send(viewer, packet);
        }
    }

    public static void stop(class_3222 player) {
        OdmAbilityAnimationPacket.send(player, STOP_ANIMATION);
    }
}
