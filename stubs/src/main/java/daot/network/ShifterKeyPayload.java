// Stand-in for Danny's AoT network payload ShifterKeyPayload (C2S: a shifter key press (action code and slot)); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShifterKeyPayload(int action, int value) implements class_8710 {
    public static final class_8710.class_9154<ShifterKeyPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "shifter_key"));
    public static final class_9139<class_9129, ShifterKeyPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_53002(p.action); buf.method_53002(p.value); },
            buf -> new ShifterKeyPayload(buf.readInt(), buf.readInt()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
