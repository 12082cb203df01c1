// Stand-in for Danny's AoT network payload VillagerTransformSpawnPayload (S2C: a villager's titan appeared); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VillagerTransformSpawnPayload(double x, double y, double z, int titanId) implements class_8710 {
    public static final class_8710.class_9154<VillagerTransformSpawnPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "villager_transform_spawn"));
    public static final class_9139<class_9129, VillagerTransformSpawnPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_52940(p.x); buf.method_52940(p.y); buf.method_52940(p.z); buf.method_53002(p.titanId); },
            buf -> new VillagerTransformSpawnPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
