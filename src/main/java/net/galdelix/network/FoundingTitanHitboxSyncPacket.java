/*
 * Applies client-reported positions for a Founding Titan's nape and eye parts on the server. The
 * packet names the titan by entity id. The handler runs on the server thread and looks the titan
 * up in the sender's world. It drops the packet if the entity is not a FoundingTitanEntity or is
 * too far away, and otherwise moves each part that exists and is alive.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.entity.FoundingTitanEntity;
import net.galdelix.entity.FoundingTitanEyeEntity;
import net.galdelix.entity.FoundingTitanNapeEntity;

public record FoundingTitanHitboxSyncPacket(
        int entityId,
        double napeX, double napeY, double napeZ,
        double eyeX,  double eyeY,  double eyeZ
) implements class_8710 {

    public static final class_8710.class_9154<FoundingTitanHitboxSyncPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "founding_titan_hitbox_sync"));

    /**
     * The encoder writes the int id and then six doubles, in the same order the decoder reads them
     * back. The two halves must stay in step, or every field after a mismatch is misread.
     */
    public static final class_9139<class_9129, FoundingTitanHitboxSyncPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_53002(packet.entityId());
                        buf.method_52940(packet.napeX());
                        buf.method_52940(packet.napeY());
                        buf.method_52940(packet.napeZ());
                        buf.method_52940(packet.eyeX());
                        buf.method_52940(packet.eyeY());
                        buf.method_52940(packet.eyeZ());
                    },
                    buf -> new FoundingTitanHitboxSyncPacket(
                            buf.readInt(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble()
                    )
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(FoundingTitanHitboxSyncPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_3222 player = context.player();
            class_1297 entity = player.method_51469().method_8469(packet.entityId());

            if (!(entity instanceof FoundingTitanEntity titan)) return;
            // The bound is 80 * 80 = 6400 and is compared with method_5858, so it acts on a
            // squared distance. A titan 90 away gives 8100 and is ignored; one 70 away gives 4900
            // and passes.
            if (player.method_5858(titan) > 80 * 80) return;

            // Nape and eye are checked separately, so a missing or dead nape does not block the
            // eye update.
            FoundingTitanNapeEntity nape = titan.getFoundingNapeEntity();
            if (nape != null && nape.method_5805()) {
                nape.setSyncedPosition(packet.napeX(), packet.napeY(), packet.napeZ());
            }

            FoundingTitanEyeEntity eye = titan.getFoundingEyeEntity();
            if (eye != null && eye.method_5805()) {
                eye.setSyncedPosition(packet.eyeX(), packet.eyeY(), packet.eyeZ());
            }
        });
    }
}
