/*
 * Client-to-server request to use a non-shifter ability: a slot, the player's forward and strafe
 * input, and whether the key is pressed or released. handle forwards all four values unchanged,
 * together with the sending player, to NonShifterAbilityHandler.use on the server thread; nothing
 * here checks their range.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.handler.NonShifterAbilityHandler;

public record UseNonShifterAbilityPacket(
        int slot,
        int forwardInput,
        int strafeInput,
        boolean pressed
) implements class_8710 {
    public static final class_8710.class_9154<UseNonShifterAbilityPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "use_non_shifter_ability"));
    /**
     * The three ints are written with the writer that pairs with readInt, then the boolean, and
     * the decoder reads them back in that same order.
     */
    public static final class_9139<class_9129, UseNonShifterAbilityPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_53002(packet.slot());
                buf.method_53002(packet.forwardInput());
                buf.method_53002(packet.strafeInput());
                buf.method_52964(packet.pressed());
            },
            buf -> new UseNonShifterAbilityPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(UseNonShifterAbilityPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> NonShifterAbilityHandler.use(
                context.player(),
                packet.slot(),
                packet.forwardInput(),
                packet.strafeInput(),
                packet.pressed()
        ));
    }
}
