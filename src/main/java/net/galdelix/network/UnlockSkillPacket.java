/*
 * Carries a request to unlock either a stat branch level or an ability node, and hands it to
 * SkillProgressionHandler. handle reads branchId: ids that start with the ability prefix go to
 * tryUnlockAbility with the prefix removed. Any other id is resolved through SkillBranch.fromId
 * and passed to tryUnlock with the requested level.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.data.SkillBranch;
import net.galdelix.handler.SkillProgressionHandler;

public record UnlockSkillPacket(String branchId, int level) implements class_8710 {
    public static final class_8710.class_9154<UnlockSkillPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "unlock_skill"));
    public static final class_9139<class_9129, UnlockSkillPacket> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, UnlockSkillPacket::branchId,
                    class_9135.field_49675, UnlockSkillPacket::level,
                    UnlockSkillPacket::new
            );

    /**
     * Prefix identifying an ability-node unlock request rather than a stat branch.
     */
    private static final String ABILITY_PREFIX = "ability:";

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * The whole check is queued with server().execute, so the handler calls run as a task on the
     * server rather than directly inside handle.
     */
    public static void handle(UnlockSkillPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            // For "ability:foo" the text after the eight-character prefix is "foo". The packet's
            // level is ignored on this path.
            if (packet.branchId().startsWith(ABILITY_PREFIX)) {
                SkillProgressionHandler.tryUnlockAbility(context.player(),
                        packet.branchId().substring(ABILITY_PREFIX.length()));
                return;
            }
            SkillBranch branch = SkillBranch.fromId(packet.branchId());
            // An id that fromId does not resolve gives null, and the request is dropped with no
            // unlock and no reply.
            if (branch != null) SkillProgressionHandler.tryUnlock(context.player(), branch, packet.level());
        });
    }
}
