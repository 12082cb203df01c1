// Stand-in for Danny's AoT network payload EffectPayload (S2C: a named visual effect (roar, blood, lightning...) at a position); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record EffectPayload(String effect, double x, double y, double z, float scale) implements class_8710 {
    public static final class_8710.class_9154<EffectPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "effect"));
    public static final class_9139<class_9129, EffectPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_10814(p.effect); buf.method_52940(p.x); buf.method_52940(p.y); buf.method_52940(p.z); buf.method_52940(p.scale); },
            buf -> new EffectPayload(buf.method_19772(), buf.readDouble(), buf.readDouble(), buf.readDouble(), (float) buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
