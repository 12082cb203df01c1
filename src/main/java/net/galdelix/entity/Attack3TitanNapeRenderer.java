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
 * Invisible renderer for Attack3TitanNapeEntity.
 * This renderer does absolutely nothing - it renders nothing at all.
 * It's just here to satisfy Minecraft's requirement for having a renderer.
 */
@Environment(EnvType.CLIENT)
public class Attack3TitanNapeRenderer extends class_927<Attack3TitanNapeEntity, class_572<Attack3TitanNapeEntity>> {

    public Attack3TitanNapeRenderer(class_5617.class_5618 context) {
        // Shadow radius 0 keeps the invisible nape from casting a shadow. The model is built only
        // to satisfy the constructor.
        super(context, new class_572<>(context.method_32167(class_5602.field_27577)), 0.0f);
    }

    @Override
    public void method_4054(Attack3TitanNapeEntity entity, float entityYaw, float partialTicks,
                                     class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Render absolutely nothing - completely invisible
    }

    /**
     * Required by the renderer, but never used while render stays empty.
     */
    @Override
    public class_2960 method_3931(Attack3TitanNapeEntity entity) {
        return class_2960.method_60656("textures/misc/white.png");
    }
}
