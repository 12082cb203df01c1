/*
 * Handles a client request to open a parachute, which carries no data. The handler runs on the
 * server thread and reads the player's chest-slot stack. It marks the stack deployed only when it
 * is a ParachuteItem, is not already deployed, and ParachuteItem.canDeploy allows it for this
 * player. Every other case is ignored without a reply.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.item.ParachuteItem;

public record DeployParachutePacket() implements class_8710 {

    public static final class_8710.class_9154<DeployParachutePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "deploy_parachute"));

    /**
     * The record has no fields, so the codec is built from one prebuilt instance and has nothing
     * to encode.
     */
    public static final class_9139<class_9129, DeployParachutePacket> CODEC =
            class_9139.method_56431(new DeployParachutePacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(DeployParachutePacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_1799 chest = context.player().method_6118(class_1304.field_6174);
            if (chest.method_7909() instanceof ParachuteItem
                    && !ParachuteItem.isDeployed(chest)
                    && ParachuteItem.canDeploy(context.player())) {
                ParachuteItem.setDeployed(chest, true);

                // Stop fall distance accumulation from this point
                context.player().method_38785();
            }
        });
    }
}
