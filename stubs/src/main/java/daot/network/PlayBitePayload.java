// Stand-in for Danny's AoT network payload PlayBitePayload (S2C: play the hand-bite animation of a player); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayBitePayload(int entityId) implements class_8710 {
    public static final class_8710.class_9154<PlayBitePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "play_bite"));
    public static final class_9139<class_9129, PlayBitePayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_53002(p.entityId); },
            buf -> new PlayBitePayload(buf.readInt()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
