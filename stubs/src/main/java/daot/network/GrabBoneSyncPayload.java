// Stand-in for Danny's AoT network payload GrabBoneSyncPayload (C2S: the client-rendered grab bone position of a titan); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GrabBoneSyncPayload(int entityId, double x, double y, double z) implements class_8710 {
    public static final class_8710.class_9154<GrabBoneSyncPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "grab_bone_sync"));
    public static final class_9139<class_9129, GrabBoneSyncPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_53002(p.entityId); buf.method_52940(p.x); buf.method_52940(p.y); buf.method_52940(p.z); },
            buf -> new GrabBoneSyncPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
