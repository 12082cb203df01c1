package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Packet to make an entity glow with a color for a duration.
 */
public record EntityGlowPacket(UUID entityUuid, String colorName, int durationTicks) implements class_8710 {

    public static final class_8710.class_9154<EntityGlowPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "entity_glow"));

    /**
     * Wire order is UUID, string, int. The decoder must read the fields in exactly this order.
     */
    public static final class_9139<class_9129, EntityGlowPacket> CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10797(packet.entityUuid());
                        buf.method_10814(packet.colorName());
                        buf.method_53002(packet.durationTicks());
                    },
                    buf -> new EntityGlowPacket(
                            buf.method_10790(),
                            buf.method_19772(),
                            buf.readInt()
                    )
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Get the formatting color from the string name, falling back to white for unknown names.
     */
    public class_124 getColor() {
        try {
            // valueOf needs the exact, case-sensitive enum constant name. Any other name falls
            // back to the constant below.
            return class_124.valueOf(colorName);
        } catch (IllegalArgumentException e) {
            return class_124.field_1068;
        }
    }

    /**
     * Create a packet with a formatting color.
     */
    public static EntityGlowPacket create(UUID entityUuid, class_124 color, int durationTicks) {
        // Stores the enum constant's name, so getColor maps it back to the same color.
        return new EntityGlowPacket(entityUuid, color.name(), durationTicks);
    }
}
