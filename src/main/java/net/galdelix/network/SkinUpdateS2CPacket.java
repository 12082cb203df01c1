/*
 * Server-to-client notice of one player's custom skin, sent by SkinUpdateC2SPacket's handler to
 * every listed player. The UUID travels in its string form, and an empty URL marks a cleared skin.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SkinUpdateS2CPacket(String playerUuid, String skinUrl, boolean isSlimModel) implements class_8710 {
    public static final class_8710.class_9154<SkinUpdateS2CPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "skin_update_s2c"));
    /**
     * Fields are encoded in component order: UUID string, then URL, then slim flag.
     */
    public static final class_9139<class_9129, SkinUpdateS2CPacket> CODEC = class_9139.method_56436(
            class_9135.field_48554, SkinUpdateS2CPacket::playerUuid,
            class_9135.field_48554, SkinUpdateS2CPacket::skinUrl,
            class_9135.field_48547, SkinUpdateS2CPacket::isSlimModel,
            SkinUpdateS2CPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
