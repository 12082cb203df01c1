/*
 * After method_17087 on class_572 finishes, overrides both arm rotations of a class_1657 whose
 * method_6047 stack holds a GunItem. The arm on the method_6068 side is the main arm and the other
 * the support arm; each gets a fixed base angle plus the head pitch and yaw, with offsets mirrored
 * for the other hand.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.galdelix.item.GunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class HumanoidModelGunMixin<T extends class_1309> {
    /**
     * About pi/180, so multiplying converts degrees to radians, e.g. 30 degrees of head pitch
     * becomes about 0.524.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    @Shadow
    public abstract class_630 method_2808(class_1306 arm);

    @Inject(method = "method_17087", at = @At("TAIL"))
    private void galdelix$poseGunArms(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof class_1657 player) || !(player.method_6047().method_7909() instanceof GunItem)) {
            return;
        }

        boolean rightHanded = player.method_6068() == class_1306.field_6183;
        float lookYaw = netHeadYaw * DEG_TO_RAD;
        float lookPitch = headPitch * DEG_TO_RAD;
        class_630 mainArm = method_2808(player.method_6068());
        class_630 supportArm = method_2808(rightHanded ? class_1306.field_6182 : class_1306.field_6183);

        // Example: head pitch 0 leaves the main arm at -1.45 and the support arm at -1.30 on
        // field_3654; a right-handed player gets yaw offsets of -0.22 and +0.45, a left-handed one
        // the same with signs flipped.
        mainArm.field_3654 = -1.45f + lookPitch;
        mainArm.field_3675 = lookYaw + (rightHanded ? -0.22f : 0.22f);
        mainArm.field_3674 = 0.0f;

        supportArm.field_3654 = -1.30f + lookPitch;
        supportArm.field_3675 = lookYaw + (rightHanded ? 0.45f : -0.45f);
        supportArm.field_3674 = rightHanded ? -0.08f : 0.08f;
    }
}
