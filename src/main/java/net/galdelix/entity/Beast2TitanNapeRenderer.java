/*
 * Client renderer for Beast2TitanNapeEntity that leaves the nape undrawn, so only its hitbox
 * matters in play. The empty render override skips all drawing, while the biped model and white
 * texture exist only to satisfy the parent renderer's constructor and texture query.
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

@Environment(EnvType.CLIENT)
public class Beast2TitanNapeRenderer extends class_927<Beast2TitanNapeEntity, class_572<Beast2TitanNapeEntity>> {

    public Beast2TitanNapeRenderer(class_5617.class_5618 context) {
        super(context, new class_572<>(context.method_32167(class_5602.field_27577)), 0f);
    }

    @Override
    public void method_4054(Beast2TitanNapeEntity entity, float entityYaw, float partialTicks,
                            class_4587 poseStack, class_4597 buffer, int packedLight) {
    }

    @Override
    public class_2960 method_3931(Beast2TitanNapeEntity entity) {
        return class_2960.method_60656("textures/misc/white.png");
    }
}
