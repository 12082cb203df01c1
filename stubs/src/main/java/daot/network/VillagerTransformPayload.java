// Stand-in for Danny's AoT network payload VillagerTransformPayload (S2C: a powered villager starts transforming); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VillagerTransformPayload(int villagerId) implements class_8710 {
    public static final class_8710.class_9154<VillagerTransformPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "villager_transform"));
    public static final class_9139<class_9129, VillagerTransformPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_53002(p.villagerId); },
            buf -> new VillagerTransformPayload(buf.readInt()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
