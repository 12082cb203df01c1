// Stand-in for Fabric API's WorldRenderEvents (LAST: after the world is drawn; fired by the client/host if it renders).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
            ls -> context -> { for (Last l : ls) l.onLast(context); });

    @FunctionalInterface public interface Last { void onLast(WorldRenderContext context); }
}
