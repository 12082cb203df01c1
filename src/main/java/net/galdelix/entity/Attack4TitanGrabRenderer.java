/*
 * Client-only renderer for the grab entity that never draws it. The render method is overridden
 * with an empty body, so the humanoid model and the texture path exist only to satisfy the base
 * mob renderer.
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
 * Renderer for {@link Attack4TitanGrabEntity} that draws nothing.
 */
@Environment(EnvType.CLIENT)
public class Attack4TitanGrabRenderer
        extends class_927<Attack4TitanGrabEntity, class_572<Attack4TitanGrabEntity>> {

    public Attack4TitanGrabRenderer(class_5617.class_5618 ctx) {
        // Builds a humanoid model from a vanilla model layer and passes a shadow radius of zero.
        super(ctx, new class_572<>(ctx.method_32167(class_5602.field_27577)), 0f);
    }

    /**
     * The base render is not called, so neither the model nor a name tag is drawn.
     */
    @Override
    public void method_4054(Attack4TitanGrabEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Invisible
    }

    @Override
    public class_2960 method_3931(Attack4TitanGrabEntity entity) {
        return class_2960.method_60656("textures/misc/white.png");
    }
}
