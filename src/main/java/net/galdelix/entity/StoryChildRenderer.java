/*
 * Draws the story child mob with a humanoid model shrunk to 0.76 scale and a 0.28-radius shadow.
 * The texture is picked per entity from its character.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_927;

@Environment(EnvType.CLIENT)
public final class StoryChildRenderer extends class_927<StoryChildEntity, class_591<StoryChildEntity>> {
    public StoryChildRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.28F);
    }

    @Override
    protected void method_4042(StoryChildEntity mob, class_4587 matrices, float amount) {
        // All three axes get the same factor, so the model keeps its proportions at 76% of full
        // size.
        matrices.method_22905(0.76F, 0.76F, 0.76F);
    }

    @Override
    public class_2960 method_3931(StoryChildEntity entity) {
        // The texture name is appended unchanged under textures/entity/ in the galdelix namespace,
        // so any file extension has to come from textureName.
        return class_2960.method_60655("galdelix", "textures/entity/" + entity.character().textureName());
    }
}
