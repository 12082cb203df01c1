/*
 * Renders the nape hitbox entity by passing every call to the base renderer without adding any
 * geometry, and reports one fixed texture path for it.
 */
package net.galdelix.entity;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Renderer for the Warhammer2 titan nape hitbox; draws no model of its own
 */
public class Warhammer2TitanNapeRenderer extends class_897<Warhammer2TitanNapeEntity> {

    public Warhammer2TitanNapeRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(Warhammer2TitanNapeEntity entity,
                       float entityYaw,
                       float partialTicks,
                       class_4587 poseStack,
                       class_4597 buffer,
                       int packedLight) {
        // Only the inherited drawing runs, so nothing here adds a model for the hitbox.
        super.method_3936(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public class_2960 method_3931(Warhammer2TitanNapeEntity entity) {
        // The same path is returned for every entity; it is built with method_60656, which takes
        // no namespace argument.
        return class_2960.method_60656("textures/misc/white.png");
    }
}
