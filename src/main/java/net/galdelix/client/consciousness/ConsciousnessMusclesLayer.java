/*
 * Draws an extra muscle layer over the local player's model, but only while
 * ConsciousnessViewClient reports the consciousness view active for that player or reports a
 * dismount copy render. Each frame, method_4199 filters out every other case. It then hands a
 * lazily built ConsciousnessMusclesRenderer a reused item stack, an equipment slot and the parent
 * model, and draws into a buffer bound to the shifter muscles texture. The renderer and the stack
 * live in fields, so each is built once per layer instance and reused for every later frame.
 */
package net.galdelix.client.consciousness;

import daot.DannysAot;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class ConsciousnessMusclesLayer extends class_3887<class_742, class_591<class_742>> {
    /**
     * Same texture location that ConsciousnessMusclesModel reports, so the buffer layer chosen
     * here matches what the model itself points to.
     */
    private static final class_2960 TEXTURE =
            class_2960.method_60655("dannys-aot", "textures/armor/shifter_muscles.png");

    /**
     * Created on first render by getRenderer, not in the constructor, and then shared by every
     * frame this layer draws.
     */
    private ConsciousnessMusclesRenderer renderer;
    /**
     * Built once from DannysAot.SHIFTER_MUSCLES by getMusclesStack and passed to prepForRender on
     * every frame; the same instance is reused rather than rebuilt.
     */
    private class_1799 musclesStack;

    public ConsciousnessMusclesLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                            class_742 player, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the class_746 type is drawn; other player instances handed to this layer leave
        // without rendering anything.
        if (!(player instanceof class_746 localPlayer)) {
            return;
        }
        // Both conditions are checked on every frame, so the layer appears or disappears as soon
        // as ConsciousnessViewClient changes state, with no cached flag to reset.
        if (!ConsciousnessViewClient.isActiveFor(localPlayer) && !ConsciousnessViewClient.isRenderingDismountCopy()) {
            return;
        }
        // A further per-frame guard: nothing is drawn when the current camera perspective setting
        // equals class_5498.field_26664, or when player.method_5767() returns true.
        if (class_310.method_1551().field_1690.method_31044() == class_5498.field_26664 || player.method_5767()) {
            return;
        }

        ConsciousnessMusclesRenderer musclesRenderer = getRenderer();
        // prepForRender must run before method_2828, because it binds this frame's player, stack,
        // slot and parent model to the shared renderer. The cast assumes the parent model is a
        // class_572, which holds for the class_591 type this layer is declared over.
        musclesRenderer.prepForRender(player, getMusclesStack(), class_1304.field_6174, (class_572<?>) method_17165());
        class_4588 buffer = bufferSource.getBuffer(class_1921.method_23578(TEXTURE));
        // Draws with the default overlay and an opaque white ARGB color (0xFFFFFFFF), so the
        // texture is not tinted.
        musclesRenderer.method_2828(poseStack, buffer, packedLight, class_4608.field_21444, 0xFFFFFFFF);
    }

    /**
     * Lazy getter; the null check runs on every call, so the first render pays the construction
     * cost once.
     */
    private ConsciousnessMusclesRenderer getRenderer() {
        if (renderer == null) {
            renderer = new ConsciousnessMusclesRenderer();
        }
        return renderer;
    }

    /**
     * Lazy getter for the single item stack handed to the renderer; it is never modified here.
     */
    private class_1799 getMusclesStack() {
        if (musclesStack == null) {
            musclesStack = new class_1799(DannysAot.SHIFTER_MUSCLES);
        }
        return musclesStack;
    }
}
