package net.galdelix.entity;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Warhammer2 Titan eye renderer - draws no model.
 */
public class Warhammer2TitanEyeRenderer extends class_897<Warhammer2TitanEyeEntity> {

    public Warhammer2TitanEyeRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(Warhammer2TitanEyeEntity entity, float entityYaw, float partialTicks, 
                       class_4587 poseStack, class_4597 buffer, int packedLight) {
        // No model - only the base entity rendering
        super.method_3936(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public class_2960 method_3931(Warhammer2TitanEyeEntity entity) {
        // No real texture needed since no model is drawn
        return class_2960.method_60656("textures/misc/white.png");
    }
}
