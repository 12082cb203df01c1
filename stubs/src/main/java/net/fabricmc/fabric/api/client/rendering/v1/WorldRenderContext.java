// Stand-in for Fabric API's WorldRenderContext: what a world-render listener gets.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    class_4184 camera();
    class_4597 consumers();
    class_4587 matrixStack();
    class_9779 tickCounter();

    /** A plain context for hosts that fire WorldRenderEvents. */
    record Simple(class_4184 camera, class_4597 consumers, class_4587 matrixStack, class_9779 tickCounter) implements WorldRenderContext {}
}
