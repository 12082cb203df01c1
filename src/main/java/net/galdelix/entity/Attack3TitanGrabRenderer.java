/*
 * Gives the grab entity a client-only renderer whose draw method is empty, so nothing appears on
 * screen. The constructor still builds a model from the context, and the texture method returns
 * one fixed path that the empty draw never reads.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_927;

/**
 * Renderer for Attack 3 Titan's invisible grab entity.
 * It renders nothing.
 */
@Environment(EnvType.CLIENT)
public class Attack3TitanGrabRenderer extends class_927<Attack3TitanGrabEntity, class_572<Attack3TitanGrabEntity>> {

    public Attack3TitanGrabRenderer(class_5617.class_5618 context) {
        super(context, new class_572<>(context.method_32167(class_5602.field_27577)), 0.0f);
    }

    /**
     * Left empty and never calls super, so everything the base renderer would draw for the entity
     * is skipped.
     */
    @Override
    public void method_4054(Attack3TitanGrabEntity entity, float entityYaw, float partialTick,
                                     class_4587 poseStack, class_4597 bufferSource, int packedLight) {
    }

    @Override
    public class_2960 method_3931(Attack3TitanGrabEntity entity) {
        // Returns the same path for every entity, whatever its state.
        return class_2960.method_60656("textures/misc/white.png");
    }
}
