// Stand-in for Danny's AoT TitanBoneCache: world position of an animated GeckoLib bone of a titan
// (pivot plus the animated offsets of the bone and its parents, in model pixels, turned with the body yaw).
package daot;

import net.minecraft.class_243;
import software.bernie.geckolib.cache.object.GeoBone;

public final class TitanBoneCache {
    private TitanBoneCache() {}

    public static class_243 getAnimatedBoneWorldPos(GeoBone bone, class_243 entityPos, float bodyYaw) {
        double x = bone.getPivotX(), y = bone.getPivotY(), z = bone.getPivotZ();
        for (GeoBone b = bone; b != null; b = b.getParent()) {
            x += b.getPosX();
            y += b.getPosY();
            z += b.getPosZ();
        }
        double angle = Math.toRadians(180.0 - bodyYaw);
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return entityPos.method_1031((x * cos + z * sin) / 16.0, y / 16.0, (-x * sin + z * cos) / 16.0);
    }
}
