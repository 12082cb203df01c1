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
 * Renderer for the Founding 2 Titan's grab hand.
 * This entity is never rendered.
 */
@Environment(EnvType.CLIENT)
public class Founding2TitanGrabRenderer extends class_927<Founding2TitanGrabEntity, class_572<Founding2TitanGrabEntity>> {

    /**
     * A model is needed only to satisfy the superclass constructor; method_4054 below never draws
     * it.
     */
    public Founding2TitanGrabRenderer(class_5617.class_5618 context) {
        super(context, new class_572<>(context.method_32167(class_5602.field_27577)), 0.0f);
    }

    /**
     * The empty body draws nothing, so the grab entity stays invisible.
     */
    @Override
    public void method_4054(Founding2TitanGrabEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Never render this entity
    }

    @Override
    public class_2960 method_3931(Founding2TitanGrabEntity entity) {
        // Just return something, it won't be rendered anyway
        return class_2960.method_60656("textures/misc/white.png");
    }

}
