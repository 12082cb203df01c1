// Stand-in for Fabric API's HudRenderCallback (fired by the client's InGameHud render).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            ls -> (drawContext, tickCounter) -> { for (HudRenderCallback l : ls) l.onHudRender(drawContext, tickCounter); });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
