// Stand-in for Danny's AoT network payload HitboxBoneSyncPayload (C2S: the client-rendered nape and eye bone positions of a titan); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HitboxBoneSyncPayload(int entityId, double napeX, double napeY, double napeZ, double eyeX, double eyeY, double eyeZ) implements class_8710 {
    public static final class_8710.class_9154<HitboxBoneSyncPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "hitbox_bone_sync"));
    public static final class_9139<class_9129, HitboxBoneSyncPayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_53002(p.entityId); buf.method_52940(p.napeX); buf.method_52940(p.napeY); buf.method_52940(p.napeZ); buf.method_52940(p.eyeX); buf.method_52940(p.eyeY); buf.method_52940(p.eyeZ); },
            buf -> new HitboxBoneSyncPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
