// Stand-in for Danny's AoT network payload ODMHookUpdatePayload (C2S: the state of both ODM hooks); encoded and decoded by its CODEC.
package daot.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ODMHookUpdatePayload(boolean leftActive, boolean leftExtending, boolean leftRetracting, double leftX, double leftY, double leftZ, int leftHookedEntityId, boolean rightActive, boolean rightExtending, boolean rightRetracting, double rightX, double rightY, double rightZ, int rightHookedEntityId) implements class_8710 {
    public static final class_8710.class_9154<ODMHookUpdatePayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("dannys-aot", "odm_hook_update"));
    public static final class_9139<class_9129, ODMHookUpdatePayload> CODEC = class_9139.method_56437(
            (buf, p) -> { buf.method_52964(p.leftActive); buf.method_52964(p.leftExtending); buf.method_52964(p.leftRetracting); buf.method_52940(p.leftX); buf.method_52940(p.leftY); buf.method_52940(p.leftZ); buf.method_53002(p.leftHookedEntityId); buf.method_52964(p.rightActive); buf.method_52964(p.rightExtending); buf.method_52964(p.rightRetracting); buf.method_52940(p.rightX); buf.method_52940(p.rightY); buf.method_52940(p.rightZ); buf.method_53002(p.rightHookedEntityId); },
            buf -> new ODMHookUpdatePayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
