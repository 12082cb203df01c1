// Stand-in for Danny's AoT network payload ShifterStatePayload (S2C: the shifter mark state of the receiving player); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShifterStatePayload(String markType, long dismountedAt, long fadeStartedAt) implements class_8710 {
    public static final class_8710.class_9154<ShifterStatePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "shifter_state"));
    public static final class_9139<class_9129, ShifterStatePayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_10814(p.markType); buf.method_52940((double) p.dismountedAt); buf.method_52940((double) p.fadeStartedAt); },
            buf -> new ShifterStatePayload(buf.method_19772(), (long) buf.readDouble(), (long) buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
