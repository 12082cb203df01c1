/*
 * Adds a villager render layer that draws a parachute whenever the villager's stack in the
 * equipment slot read below holds a ParachuteItem. The layer owns one VillagerParachuteRenderer
 * and reuses it for every villager it draws.
 */
package net.galdelix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_620;
import net.galdelix.item.ParachuteItem;

@Environment(EnvType.CLIENT)
public final class VillagerParachuteLayer extends class_3887<class_1646, class_620<class_1646>> {
    /**
     * This single renderer holds the stack being drawn as mutable state, so it is reused for each
     * villager and calls into it must not overlap.
     */
    private final VillagerParachuteRenderer parachuteRenderer = new VillagerParachuteRenderer();

    public VillagerParachuteLayer(class_3883<class_1646, class_620<class_1646>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
            class_1646 villager, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        class_1799 chest = villager.method_6118(class_1304.field_6174);
        // An empty slot's item is not a ParachuteItem, so nothing is drawn; of the animation
        // arguments, only the partial tick is passed on.
        if (chest.method_7909() instanceof ParachuteItem) {
            this.parachuteRenderer.render(poseStack, chest, bufferSource, packedLight, partialTick);
        }
    }
}
