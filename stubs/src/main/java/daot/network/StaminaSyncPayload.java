// Stand-in for Danny's AoT network payload StaminaSyncPayload (S2C: a shifter's current and maximum stamina); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StaminaSyncPayload(float stamina, float maxStamina) implements class_8710 {
    public static final class_8710.class_9154<StaminaSyncPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "stamina_sync"));
    public static final class_9139<class_9129, StaminaSyncPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_52940(p.stamina); buf.method_52940(p.maxStamina); },
            buf -> new StaminaSyncPayload((float) buf.readDouble(), (float) buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
