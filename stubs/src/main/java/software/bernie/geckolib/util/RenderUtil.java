// Stand-in for GeckoLib's RenderUtil: moves a matrix stack to a bone's pivot/position/scale (nothing is drawn).
package software.bernie.geckolib.util;

import net.minecraft.class_4587;
import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {}

    public static void prepMatrixForBone(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        translateToPivotPoint(poseStack, bone);
        // Rotates nothing; GeckoLib also turns the matrix by the bone's rotation at its pivot
        // before scaling.
        poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        translateAwayFromPivotPoint(poseStack, bone);
    }

    public static void translateToPivotPoint(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }
}
